/*
 * Fills one reservation row from plain fields set before binding. The three texts and the badge
 * text go through the hiding View.setText helper. The badge also gets its text colour and a new
 * rounded background painted in code. The picture is loaded with Picasso only when a URL is
 * present. The widget id is passed to the base both as a number and as its decimal string.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

// One of my reservations: the venue's picture and name, date and time, and its state as a badge.
class ReservationMyListItemWidget(widgetId: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(widgetId, widgetId.toString()) {

    override val viewLayoutId: Int = R.layout.widget_reservation_my_list_item
    var imageUrl: String? = null
    var titleText: String? = null
    var subtitleText: String? = null
    var timeText: String? = null
    var badgeText: String? = null
    /**
     * Both badge colours start at 0, which as an ARGB colour is fully transparent.
     */
    var badgeTextColor: Int = 0
    var badgeBackgroundColor: Int = 0
    var onClick: (() -> Unit)? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        // The listener reads onClick at tap time, so a callback assigned after binding is still
        // the one that runs.
        v.findViewById<View>(R.id.reservationMyListItemCardView).setOnClickListener { onClick?.invoke() }
        v.setText(R.id.reservationMyListItemTitleTextView, titleText)
        v.setText(R.id.reservationMyListItemSubtitleTextView, subtitleText)
        v.setText(R.id.reservationMyListItemTimeTextView, timeText)
        v.setText(R.id.reservationMyListItemBadgeTextView, badgeText)
        v.findViewById<TextView>(R.id.reservationMyListItemBadgeTextView).apply {
            setTextColor(badgeTextColor)
            background = GradientDrawable().apply {
                cornerRadius = getDp(8f)
                setColor(badgeBackgroundColor)
            }
        }
        val image = v.findViewById<ImageView>(R.id.reservationMyListItemImageView)
        // A null, empty or blank URL hides the image view and skips Picasso.
        image.visibility = if (imageUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        if (!imageUrl.isNullOrBlank()) Picasso.with(v.context).load(imageUrl).into(image)
    }

    override fun getHash(): String = "$imageUrl$titleText$subtitleText$timeText$badgeText$badgeTextColor$badgeBackgroundColor"
}
