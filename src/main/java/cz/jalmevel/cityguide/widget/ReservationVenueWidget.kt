/*
 * Keeps a venue card's texts, image URL and two tap callbacks in private fields filled through the
 * setter functions, and copies them into the layout on bind. The file also declares View.setText,
 * which the reservation widgets use to fill a text view and hide it when there is nothing to show.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

// A venue's card in the reservation list: picture, name, type, description and price; a tap on the
// card or on "Detail" opens the venue.
class ReservationVenueWidget(widgetId: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(widgetId, widgetId.toString()) {

    override val viewLayoutId: Int = R.layout.widget_reservation_venue
    /**
     * Every text starts empty, so a field that is never set leaves its view hidden.
     */
    private var titleText = ""
    private var subtitleText = ""
    private var descriptionText = ""
    private var priceText = ""
    private var priceUnitText = ""
    private var imageUrl = ""
    private var onCardClick: (() -> Unit)? = null
    private var onDetailClick: (() -> Unit)? = null

    fun setTitleText(text: String) { titleText = text }
    fun setSubtitleText(text: String) { subtitleText = text }
    fun setDescriptionText(text: String) { descriptionText = text }
    fun setPriceText(text: String) { priceText = text }
    fun setPriceUnitText(text: String) { priceUnitText = text }
    fun setImageUrl(url: String) { imageUrl = url }
    fun setOnCardClick(onClick: () -> Unit) { onCardClick = onClick }
    fun setOnDetailClick(onClick: () -> Unit) { onDetailClick = onClick }

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        // Both listeners read their callback at tap time; while a callback is unset, the tap does
        // nothing.
        v.findViewById<View>(R.id.reservationVenueCardView).setOnClickListener { onCardClick?.invoke() }
        v.findViewById<View>(R.id.reservationVenueDetailTextView).setOnClickListener { onDetailClick?.invoke() }
        v.setText(R.id.reservationVenueTitleTextView, titleText)
        v.setText(R.id.reservationVenueSubtitleTextView, subtitleText)
        v.setText(R.id.reservationVenueDescriptionTextView, descriptionText)
        // The two parts are joined with no separator; an empty price with unit "/h" still shows
        // "/h".
        v.setText(R.id.reservationVenuePriceTextView, priceText + priceUnitText)
        val image = v.findViewById<ImageView>(R.id.reservationVenueImageView)
        // A blank URL hides the image and skips loading.
        image.visibility = if (imageUrl.isBlank()) View.GONE else View.VISIBLE
        if (imageUrl.isNotBlank()) Picasso.with(v.context).load(imageUrl).into(image)
    }

    override fun getHash(): String = "$titleText$subtitleText$descriptionText$priceText$priceUnitText$imageUrl"
}

// Shows the text in the view, or hides the view when there is none.
internal fun View.setText(id: Int, text: CharSequence?) {
    findViewById<TextView>(id).apply {
        this.text = text
        // Text that is only whitespace is still set, but the view is GONE; a later non-blank text
        // makes it VISIBLE again.
        visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
