/*
 * All values are set before bind. The bar and the text are independent, so progress and max need
 * not agree with value.
 */
package cz.jalmevel.cityguide.widget

import android.widget.ProgressBar
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// A car park's occupancy: a bar filled to progress of max, and the value (of fullValue) in words.
class ParkingProgressBarWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_progress_bar
    var max = 0
    var value = 0
    var progress = 0
    var fullValue: Int? = null
    /**
     * Read once, at creation, from the application context.
     */
    var postfixText: String = appContext.getString(R.string.parking_free_spots)

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            // A null fullValue is left out: value 12 with fullValue 40 gives "12 / 40" before the
            // postfix, and without fullValue just "12".
            findViewById<TextView>(R.id.progressTextView).text = listOfNotNull(value, fullValue).joinToString(" / ") + " " + postfixText
            findViewById<ProgressBar>(R.id.progressBarHorizontal).also {
                it.max = max
                it.progress = progress
            }
        }
    }
}
