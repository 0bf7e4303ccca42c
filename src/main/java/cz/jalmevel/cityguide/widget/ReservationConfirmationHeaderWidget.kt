/*
 * Binds a title and a subtitle into the confirmation header layout; each text view shows only when
 * its text is neither null nor blank, through the View.setText helper declared in
 * ReservationVenueWidget.kt.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The heading of a confirmed reservation and where its details are.
class ReservationConfirmationHeaderWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_confirmation_header
    var titleText: String? = null
    var subtitleText: String? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.setText(R.id.reservationConfirmationTitleTextView, titleText)
        holder.itemView.setText(R.id.reservationConfirmationSubtitleTextView, subtitleText)
    }

    /**
     * Built from both texts, so a change to either gives a new hash; a null text adds the letters
     * "null".
     */
    override fun getHash(): String = "$titleText$subtitleText"
}
