/*
 * Builds a list of the app's drawable resources by reflection over the generated R.drawable class,
 * showing each one as an image row followed by a text row with its name. Drawables supplied by
 * libraries are filtered out by a name-prefix pattern.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// Developer page: every drawable of the app with its name, to check how the icons look.
class DebugIconFragment : BaseDynamicWidgetFragmentV2(false) {

    override fun showData() {
        super.showData()
        val model = MyDynamicWidgetListModel()
        // Sorting by field name keeps the list alphabetical and stable from run to run.
        R.drawable::class.java.fields.filterNot { LIBRARY_PREFIX.containsMatchIn(it.name) }.sortedBy { it.name }.forEach {
            // getInt(null) reads the static field, which holds the resource id.
            model.add(ImageWidget(it.name).apply { drawableRes = it.getInt(null); heightPx = 48.dp; paddingTopPx = 8.dp })
            model.add(TextWidget().apply { setText(it.name) })
        }
        w.adapter?.updateData(model)
    }

    companion object {
        /**
         * A name is dropped when it starts with one of these words followed by an underscore. For
         * example, abc_ic_star is hidden but ic_star is kept.
         */
        private val LIBRARY_PREFIX = Regex("^(abc|mtrl|m3|design|material|notification|notify|tooltip|test|avd|btn_checkbox|btn_radio|ic_mtrl|ic_call|common|googleg|exo|chucker|mapbox)_")
    }
}
