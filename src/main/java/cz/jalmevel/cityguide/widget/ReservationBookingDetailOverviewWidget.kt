/*
 * Properties are assigned before bind. bind writes each one into its text view through the root
 * view's setText helper and styles the status badge.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The head of a reservation's detail: venue, number, state badge, date, time, duration, rate and price.
class ReservationBookingDetailOverviewWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_booking_detail_overview
    var venueTitleText: String? = null
    var venueSubtitleText: String? = null
    var numberText: String? = null
    var statusText: String? = null
    /**
     * Colours default to 0, which is fully transparent as an ARGB int, so an unset badge has
     * invisible text and background.
     */
    var statusTextColor: Int = 0
    var statusBackgroundColor: Int = 0
    var dateText: String? = null
    var timeText: String? = null
    var durationText: String? = null
    var rateText: String? = null
    var priceText: String? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.setText(R.id.reservationOverviewVenueTextView, venueTitleText)
        v.setText(R.id.reservationOverviewSubtitleTextView, venueSubtitleText)
        v.setText(R.id.reservationOverviewNumberTextView, numberText)
        v.setText(R.id.reservationOverviewStatusTextView, statusText)
        v.findViewById<TextView>(R.id.reservationOverviewStatusTextView).apply {
            setTextColor(statusTextColor)
            // A fresh rounded drawable is made on each bind, so every badge carries its own
            // colour. The 8 dp radius is converted to pixels by getDp.
            background = GradientDrawable().apply {
                cornerRadius = getDp(8f)
                setColor(statusBackgroundColor)
            }
        }
        v.setText(R.id.reservationOverviewDateTextView, dateText)
        v.setText(R.id.reservationOverviewTimeTextView, timeText)
        v.setText(R.id.reservationOverviewDurationTextView, durationText)
        v.setText(R.id.reservationOverviewRateTextView, rateText)
        v.setText(R.id.reservationOverviewPriceTextView, priceText)
    }

    /**
     * Every shown value, the two colours included, is part of the string, and null fields appear
     * in it as the text "null".
     */
    override fun getHash(): String =
        "$venueTitleText$venueSubtitleText$numberText$statusText$statusTextColor$statusBackgroundColor$dateText$timeText$durationText$rateText$priceText"
}
