/*
 * Shows containerProgress as a title with its percentage next to a bar on a fixed 0–100 scale. The
 * value is set before bind and read only there.
 */
package cz.jalmevel.cityguide.widget

import android.widget.ProgressBar
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ContainerProgress
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// How full one street container is.
class ContainerProgressBarWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_progress_bar
    var containerProgress: ContainerProgress? = null

    override fun bind(holder: DynamicViewHolder) {
        // With no progress set, the bar shows 0 and the text is just "0 %", because trim removes
        // the leading space.
        val percent = containerProgress?.percent ?: 0
        with(holder.itemView) {
            findViewById<TextView>(R.id.progressTextView).text = "${containerProgress?.title ?: ""} $percent %".trim()
            findViewById<ProgressBar>(R.id.progressBarHorizontal).also {
                it.max = 100
                it.progress = percent
            }
        }
    }
}
