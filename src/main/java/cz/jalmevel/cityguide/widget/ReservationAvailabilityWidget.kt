/*
 * Rows are set before bind, which rebuilds the container with one inflated row per entry. getHash
 * is the list's text form.
 */
package cz.jalmevel.cityguide.widget

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// A venue's opening hours: one row per day (label, hours).
class ReservationAvailabilityWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    data class Row(val label: String, val value: String)

    override val viewLayoutId: Int = R.layout.widget_reservation_availability
    private var rows: List<Row> = emptyList()

    fun setRows(rows: List<Row>) {
        this.rows = rows
    }

    override fun bind(holder: DynamicViewHolder) {
        val container = holder.itemView.findViewById<LinearLayout>(R.id.reservationAvailabilityRowsLayout)
        // Cleared first so a recycled view does not keep rows from an earlier bind.
        container.removeAllViews()
        rows.forEach { row ->
            LayoutInflater.from(container.context).inflate(R.layout.widget_reservation_availability_row, container, false).apply {
                findViewById<TextView>(R.id.reservationAvailabilityLabelTextView).text = row.label
                findViewById<TextView>(R.id.reservationAvailabilityValueTextView).text = row.value
                container.addView(this)
            }
        }
    }

    /**
     * Row is a data class, so its toString lists label and value, for example [Row(label=Mon,
     * value=8–16)], and equal content hashes the same.
     */
    override fun getHash(): String = rows.toString()
}
