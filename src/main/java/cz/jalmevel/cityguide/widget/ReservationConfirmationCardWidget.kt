/*
 * Each text property is copied to its view in bind through the root view's setText helper. getHash
 * concatenates the same six values.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The summary card of a made reservation: venue, state, number, date, slots and price.
class ReservationConfirmationCardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_confirmation_card
    var venueTitleText: String? = null
    var statusText: String? = null
    var numberText: String? = null
    var dateText: String? = null
    var slotsText: String? = null
    var priceText: String? = null

    /**
     * All six views are set on each bind, with unset properties passed as null.
     */
    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.setText(R.id.reservationCardVenueTextView, venueTitleText)
        v.setText(R.id.reservationCardStatusTextView, statusText)
        v.setText(R.id.reservationCardNumberTextView, numberText)
        v.setText(R.id.reservationCardDateTextView, dateText)
        v.setText(R.id.reservationCardSlotsTextView, slotsText)
        v.setText(R.id.reservationCardPriceTextView, priceText)
    }

    /**
     * Null properties enter the string as the text "null".
     */
    override fun getHash(): String = "$venueTitleText$statusText$numberText$dateText$slotsText$priceText"
}
