/*
 * Setters store the card's content before bind, which then writes all of it into the layout at
 * once. setOnClick wraps a callback that takes no arguments into the base widget's click listener.
 */
package cz.jalmevel.cityguide.widget

import android.widget.ImageView
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// A participatory-budget campaign's card: its status strip, title, budget and number of projects.
class ParticipatoryCampaignWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_participatory_campaign
    /**
     * Gray until setStatusBackgroundColor is called. The colour is read from the application
     * context when the widget is created.
     */
    private var statusBackgroundColor = getETColor(getAppContext(), R.color.gray)
    private var statusMessage = ""
    /**
     * Null leaves the status icon empty, because bind then sets a null drawable.
     */
    private var statusIconResId: Int? = null
    private var titleText = ""
    private var budgetValueText = ""
    private var projectsValueText = ""

    fun setStatusBackgroundColor(color: Int) { statusBackgroundColor = color }
    fun setStatusMessage(text: String) { statusMessage = text }
    fun setStatusIconResId(res: Int) { statusIconResId = res }
    fun setTitleText(text: String) { titleText = text }
    fun setBudgetValueText(text: String) { budgetValueText = text }
    fun setProjectsValueText(text: String) { projectsValueText = text }
    /**
     * Whatever the listener receives is ignored, so the callback only learns that the card was
     * tapped.
     */
    fun setOnClick(onClick: () -> Unit) { onClickListener = { onClick() } }

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            findViewById<android.view.View>(R.id.campaignStatusLayout).setBackgroundColor(statusBackgroundColor)
            findViewById<TextView>(R.id.campaignStatusText).text = statusMessage
            findViewById<ImageView>(R.id.campaignStatusIcon).setImageDrawable(statusIconResId?.let { context.getDrawable(it) })
            findViewById<TextView>(R.id.campaignTitle).text = titleText
            // Budget and project count are passed as ready strings into format resources that take
            // one string argument. An unset value formats as empty text.
            findViewById<TextView>(R.id.campaignBudget).text = context.getString(R.string.participatory_budget_STRING_ARG, budgetValueText)
            findViewById<TextView>(R.id.campaignProjects).text = context.getString(R.string.participatory_projects_STRING_ARG, projectsValueText)
        }
    }
}
