/*
 * Builds a list from the MapBoxMapItem objects passed in the arguments; each one becomes a text
 * row joining its non-null title, address and time on separate lines. A row is tappable only when
 * its etguid parses as a Long. Tapping it replaces the content of infoWindowFrameLayout with a
 * DetailFragment for that guid and adds the change to the back stack, so back returns to this
 * list.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.io.Serializable

// The advanced map's features hit by one tap, one row each; a row of an imported item opens its detail in the sheet.
class MapBoxMapInfoFragment : Fragment() {

    /**
     * Serializable so that a list of them can go into the arguments Bundle. Text, phone, email,
     * web and attributes are carried but not shown here.
     */
    class MapBoxMapItem(val etguid: String?, val ettitle: String?, val ettext: String?, val time: String?, val address: String?,
                        val phone: String?, val email: String?, val web: String?, val attributes: String?) : Serializable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val model = MyDynamicWidgetListModel()
        @Suppress("UNCHECKED_CAST")
        (requireArguments().getSerializable(ITEMS) as List<MapBoxMapItem>).forEach { item ->
            model.add(TextWidget(item.etguid).apply {
                // For example, an item with a title and a time but no address gives two lines: the
                // title, then the time.
                text = listOfNotNull(item.ettitle, item.address, item.time).joinToString("\n")
                // A null or non-numeric etguid leaves the row without a click listener.
                item.etguid?.toLongOrNull()?.let { guid ->
                    onClickListener = {
                        parentFragmentManager.beginTransaction()
                            .replace(R.id.infoWindowFrameLayout, DetailFragment.newInstance(itemGuid = guid, fromMap = true))
                            .addToBackStack(null).commit()
                    }
                }
            })
        }
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MyDynamicWidgetRecyclerAdapter(context, MyMapperContext()).apply { updateData(model) }
        }
    }

    companion object {
        const val ITEMS = "ITEMS"

        fun newInstance(items: ArrayList<MapBoxMapItem>) = MapBoxMapInfoFragment().apply {
            arguments = Bundle().apply { putSerializable(ITEMS, items) }
        }
    }
}
