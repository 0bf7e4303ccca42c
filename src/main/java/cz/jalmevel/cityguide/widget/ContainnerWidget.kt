/*
 * Holds the container types given to setContainerTypes. On each bind it replaces the rows with one
 * coloured bullet line per type, in list order.
 */
package cz.jalmevel.cityguide.widget

import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The kinds of containers standing at a place, each in its colour.
class ContainnerWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_rows
    private var containerTypes: List<ContainerType> = emptyList()

    fun setContainerTypes(types: List<ContainerType>) { containerTypes = types }

    override fun bind(holder: DynamicViewHolder) {
        val rows = holder.itemView.findViewById<LinearLayout>(R.id.rowsContainer)
        // Clearing first stops a recycled row view from keeping the previous widget's lines. An
        // empty list leaves the container empty.
        rows.removeAllViews()
        containerTypes.forEach { type ->
            rows.addView(TextView(rows.context).apply {
                text = "● " + context.getString(type.labelId)
                setTextColor(type.color)
            })
        }
    }
}
