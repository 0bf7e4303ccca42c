/*
 * An ordered, mutable list of widget rows that the adapter copies on each update, so edits made
 * here later only show after the next update call.
 */
package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** The rows a widget list shows, in order. */
class MyDynamicWidgetListModel : Iterable<MyDynamicWidget<*>> {
    /**
     * Public, so callers can also change it directly, and it allows duplicates.
     */
    val list = ArrayList<MyDynamicWidget<*>>()

    fun add(widget: MyDynamicWidget<*>) {
        list.add(widget)
    }

    fun addAll(widgets: Collection<MyDynamicWidget<*>>) {
        list.addAll(widgets)
    }
    fun clear() = list.clear()
    fun size() = list.size
    fun removeAll(predicate: (MyDynamicWidget<*>) -> Boolean) = list.removeAll(predicate)
    operator fun get(index: Int) = list[index]
    override fun iterator() = list.iterator()
}
