/*
 * Fetches up to LIMIT comments for guid from the rating service and draws each one as stars
 * followed by its text. bind remembers the last bound view and tags it with this widget. A
 * response that arrives later therefore redraws only a view that still belongs to this widget.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.RatingComment
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The users' comments on an item's rating, loaded on first show and on reaload().
class RatingCommentaryWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_rows
    var guid: String? = null
    private var comments: List<RatingComment> = emptyList()
    private var view: View? = null

    fun reaload() {
        // Without a guid, nothing is requested.
        val g = guid ?: return
        CityguideClient.ratingInstance.getRatingComments(g, LIMIT).observeOnce {
            // A failed response keeps the earlier comments, but the view is still redrawn.
            if (it is ApiSuccessResponse) comments = it.body
            view?.takeIf { it.getTag(R.id.rowsContainer) === this }?.let { v -> show(v) }
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        // Only the first bind starts a load; later binds show what is already held.
        if (view == null) reaload()
        view = holder.itemView
        holder.itemView.setTag(R.id.rowsContainer, this)
        show(holder.itemView)
    }

    private fun show(v: View) {
        val rows = v.findViewById<LinearLayout>(R.id.rowsContainer)
        rows.removeAllViews()
        if (comments.isEmpty()) rows.addView(TextView(v.context).apply { text = appContext.getString(R.string.no_comments) })
        comments.forEach { c ->
            rows.addView(TextView(v.context).apply {
                // A rating of 3 with text "Nice" gives "★★★" with "Nice" on the next line. A
                // missing rating gives no stars.
                text = "★".repeat(c.rating ?: 0) + (c.description?.takeIf { it.isNotBlank() }?.let { "\n$it" } ?: "")
                setPadding(0, 0, 0, paddingBottom + 16)
            })
        }
    }

    companion object {
        const val LIMIT = 20
    }
}
