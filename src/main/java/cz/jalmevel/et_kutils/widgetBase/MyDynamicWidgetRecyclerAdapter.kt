/*
 * Feeds widget rows to a RecyclerView. A widget's layout id serves as its view type. The mapper
 * keeps one widget per type so that holders can be created for it. Binding runs the shared
 * defaults and then the widget's own bind. Every update copies the model, so the caller can go on
 * changing it without affecting what is shown. The diff variants match rows by class plus numeric
 * or string id, and rebind only the rows whose hash changed.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** Shows a [MyDynamicWidgetListModel]; the diff updates rebind only the rows that changed. */
class MyDynamicWidgetRecyclerAdapter(val context: Context, private val mapper: MyMapperContext) :
    RecyclerView.Adapter<MyDynamicWidget.DynamicViewHolder>() {

    /**
     * The list that is shown; it changes only through the update methods below.
     */
    var items: List<MyDynamicWidget<*>> = emptyList()
        private set

    override fun getItemCount() = items.size

    /**
     * This call also registers the widget with the mapper. RecyclerView asks for the type before
     * it creates a holder, and onCreateViewHolder depends on that registration.
     */
    override fun getItemViewType(position: Int) = mapper.viewType(items[position])

    /**
     * The view type is a layout id, so it is inflated directly; attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyDynamicWidget.DynamicViewHolder =
        mapper.widgetFor(viewType).createViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: MyDynamicWidget.DynamicViewHolder, position: Int) {
        val widget = items[position] as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
        // The defaults come first, so the widget's own bind can override the padding, background
        // or click they set.
        widget.bindDefault(holder)
        widget.bind(holder)
    }

    fun updateData(model: MyDynamicWidgetListModel) {
        // Copied, so later changes to the model's list do not alter what the adapter holds.
        items = ArrayList(model.list)
        // Every row is rebound, and there are no per-item change animations.
        notifyDataSetChanged()
    }

    fun updateDataUsingDiff(model: MyDynamicWidgetListModel) = updateWithDiff(model) { a, b -> a.id == b.id }

    fun updateDataUsingDiffByIdStr(model: MyDynamicWidgetListModel) = updateWithDiff(model) { a, b -> a.idString == b.idString }

    private fun updateWithDiff(model: MyDynamicWidgetListModel, sameId: (MyDynamicWidget<*>, MyDynamicWidget<*>) -> Boolean) {
        val old = items
        val new = ArrayList(model.list)
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            // Rows count as the same only when both class and id match; for example, a TextWidget
            // and a ButtonWidget both created with "title" share an id but are still treated as
            // different rows.
            override fun areItemsTheSame(o: Int, n: Int) = old[o].javaClass == new[n].javaClass && sameId(old[o], new[n])
            // When the two getHash strings are equal, the row is not rebound, even if other fields
            // differ.
            override fun areContentsTheSame(o: Int, n: Int) = old[o].getHash() == new[n].getHash()
        })
        // The new list is swapped in before dispatch, because dispatch leads to getItemCount and
        // binding calls, which must see the new list.
        items = new
        diff.dispatchUpdatesTo(this)
    }
}
