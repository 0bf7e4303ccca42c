/*
 * The answer is stored and drawn into the last view bound. Until it arrives, or after a failed
 * first load, the bar and the count both show 0.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.Rating
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// An item's average rating from the rating service, loaded on first show and on reload().
class RatingWidget(val guid: String) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_rating
    private var rating: Rating? = null
    private var view: View? = null

    fun reload() {
        CityguideClient.ratingInstance.getRating(guid).observeOnce {
            // A failed response keeps the previous rating, and the view is redrawn either way.
            if (it is ApiSuccessResponse) rating = it.body
            view?.let { v -> show(v) }
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        // Checking view before storing it makes only the first bind request data.
        if (view == null) reload()
        view = holder.itemView
        show(holder.itemView)
    }

    private fun show(v: View) {
        // A missing rating shows as an empty bar.
        v.findViewById<RatingBar>(R.id.ratingBar).rating = rating?.rating ?: 0f
        v.findViewById<TextView>(R.id.ratingTextView).text =
            appContext.getString(R.string.rating_count_INT_ARG, rating?.count ?: 0)
    }
}
