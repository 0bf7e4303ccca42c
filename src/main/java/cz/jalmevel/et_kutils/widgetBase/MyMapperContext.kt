/*
 * A registry that fills itself as a side effect of asking for view types: for each layout id it
 * keeps the last widget seen, and that widget creates holders for the type.
 */
package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** Maps each view type (a widget's layout id) to a widget of that type, which makes the holders. */
class MyMapperContext {
    private val widgets = HashMap<Int, MyDynamicWidget<*>>()

    /**
     * The layout id is returned as the type, and the widget is stored under it, replacing any
     * earlier widget with the same layout.
     */
    fun viewType(widget: MyDynamicWidget<*>): Int = widget.viewLayoutId.also { widgets[it] = widget }

    /**
     * getValue throws when the type was never registered through viewType.
     */
    fun widgetFor(viewType: Int): MyDynamicWidget<*> = widgets.getValue(viewType)
}
