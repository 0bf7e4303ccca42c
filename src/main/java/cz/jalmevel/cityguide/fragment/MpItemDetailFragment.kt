/*
 * A read-only view of one MPItem taken from the arguments: a header with its title, then rows for
 * category, price, description and contact, each added only when present. Having a parent fragment
 * changes its behaviour. Embedded, it adds no menu and skips the navigation setup; standalone, it
 * does both. FULL_SCREEN decides whether the section title becomes the item's title.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.model.MPBasicConf
import cz.jalmevel.cityguide.model.MPFilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

// A marketplace item: its category, price, description and contact (in the map's sheet, or as a screen).
class MpItemDetailFragment : BaseDynamicWidgetFragmentV2(false) {

    // In a map's bottom sheet the map keeps its own toolbar and menu.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(parentFragment == null)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // Same rule as the menu: only an instance with no parent sets up navigation for the
        // activity.
        if (parentFragment == null) super.prepareNavigation(activity)
    }

    override fun showData() {
        val item = requireArguments().getSerializable(ITEM) as MPItem
        // A missing FILTER_CONF, or one of another type, gives null and leaves out the category
        // row.
        val filterConf = requireArguments().getSerializable(FILTER_CONF) as? MPFilterConf
        if (requireArguments().getBoolean(FULL_SCREEN)) sectionTitle = item.title.orEmpty()
        val model = MyDynamicWidgetListModel()
        model.add(W.detailHeaderWidget(item.title.orEmpty()))
        // The category row appears only when the item's category id matches a category in the
        // filter configuration.
        filterConf?.categories?.firstOrNull { it.id == item.category }?.let { model.add(W.baseTextWidget("Kategorie: ${it.title}")) }
        item.price?.let { model.add(W.baseTextWidget("Cena: $it")) }
        item.text?.let { model.add(W.baseTextWidget(it)) }
        item.contact?.let { model.add(W.baseTextWidget("Kontakt: $it")) }
        w.adapter?.updateData(model)
    }

    companion object {
        private const val ITEM = "ITEM"
        private const val BASIC_CONF = "BASIC_CONF"
        private const val FILTER_CONF = "FILTER_CONF"
        private const val FULL_SCREEN = "FULL_SCREEN"

        fun newInstance(item: MPItem, basicConf: MPBasicConf?, filterConf: MPFilterConf?, fullScreen: Boolean) = MpItemDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ITEM, item)
                putSerializable(BASIC_CONF, basicConf)
                putSerializable(FILTER_CONF, filterConf)
                putBoolean(FULL_SCREEN, fullScreen)
            }
        }
    }
}
