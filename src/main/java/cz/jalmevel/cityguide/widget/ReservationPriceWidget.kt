/*
 * Binds a venue's price block: tier, day cap and secondary price each go to their own text view,
 * while price and unit are joined into one. Any view whose text ends up null or blank is hidden.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// A venue's price: the price list (tier) it comes from, the price per unit, the day's cap and
// another tier's price.
class ReservationPriceWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_price
    var priceTierText: String? = null
    var displayedPriceText: String? = null
    var priceUnitText: String? = null
    var dayLimitText: String? = null
    var secondaryPriceText: String? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.setText(R.id.reservationPriceTierTextView, priceTierText)
        // The unit is only appended to a present price: "120" with " / hour" gives "120 / hour",
        // while a null price leaves the view hidden even when a unit is set.
        v.setText(R.id.reservationPriceTextView, displayedPriceText?.let { it + priceUnitText.orEmpty() })
        v.setText(R.id.reservationPriceDayLimitTextView, dayLimitText)
        v.setText(R.id.reservationPriceSecondaryTextView, secondaryPriceText)
    }

    override fun getHash(): String = "$priceTierText$displayedPriceText$priceUnitText$dayLimitText$secondaryPriceText"
}
