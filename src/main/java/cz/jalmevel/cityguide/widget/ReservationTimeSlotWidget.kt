/*
 * Draws one reservation time slot as a card whose colors, opacity, clickability, status line and
 * check mark all follow from four flags. bind picks each color from a when chain with the same
 * priority: invalidSelected, then selected, then slotEnabled, then closed. getHash joins the
 * displayed fields into one string, so a change to any of them changes the hash.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ReservationTimeSlotWidget(
    idString: String
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString.hashCode().toLong(), idString) {

    override val viewLayoutId: Int = R.layout.widget_reservation_time_slot
    var hourLabel: String? = null
    var titleText: String? = null
    var statusText: String? = null
    var slotEnabled: Boolean = true
    var selected: Boolean = false
    var invalidSelected: Boolean = false
    var closed: Boolean = false

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        val context = v.context
        val primaryColor = getThemeColor(context, R.attr.colorPrimary)
        val departsRedColor = getETColor(context, R.color.departsRed)
        // The first matching branch wins. For example, a slot with both invalidSelected and
        // selected set gets the red background, not the primary color. Closed and the else branch
        // give the same gray here and in strokeColor, so closed only changes the text colors and
        // the alpha.
        val cardColor = when {
            invalidSelected -> getETColor(context, R.color.red_background)
            selected -> primaryColor
            slotEnabled -> getETColor(context, R.color.white)
            closed -> getETColor(context, R.color.gray_light2)
            else -> getETColor(context, R.color.gray_light2)
        }
        // An invalid selection stays clickable even when slotEnabled is false.
        val cardClickable = (slotEnabled || invalidSelected)
        val strokeColor = when {
            invalidSelected -> departsRedColor
            selected -> primaryColor
            slotEnabled -> getETColor(context, R.color.gray)
            closed -> getETColor(context, R.color.gray_light)
            else -> getETColor(context, R.color.gray_light)
        }
        val textColor = when {
            invalidSelected -> departsRedColor
            selected -> getETColor(context, R.color.white)
            slotEnabled -> getETColor(context, R.color.black)
            closed -> getETColor(context, R.color.gray_darker)
            else -> getETColor(context, R.color.gray)
        }
        val statusTextColor = when {
            invalidSelected -> departsRedColor
            selected -> getETColor(context, R.color.white)
            slotEnabled -> primaryColor
            closed -> getETColor(context, R.color.gray_darker)
            else -> getETColor(context, R.color.gray)
        }
        // Unavailable slots are faded, closed ones more than the rest
        val contentAlpha = when {
            // Being selected alone does not keep full opacity. A selected slot that is disabled
            // and not invalid falls through to 0.56 if closed, or to 0.72 otherwise.
            invalidSelected -> 1f
            slotEnabled -> 1f
            closed -> 0.56f
            else -> 0.72f
        }
        v.findViewById<MaterialCardView>(R.id.reservationTimeSlotCardView).setCardBackgroundColor(cardColor)
        v.findViewById<MaterialCardView>(R.id.reservationTimeSlotCardView).strokeColor = strokeColor
        v.findViewById<MaterialCardView>(R.id.reservationTimeSlotCardView).strokeWidth = getDp(1)
        v.findViewById<MaterialCardView>(R.id.reservationTimeSlotCardView).isEnabled = cardClickable
        // Passing null, rather than skipping the call, removes any listener left on this view by
        // an earlier bind.
        v.findViewById<MaterialCardView>(R.id.reservationTimeSlotCardView).setOnClickListener(if (cardClickable) onClickListener else null)
        v.findViewById<TextView>(R.id.reservationTimeSlotHourTextView).text = hourLabel.orEmpty()
        v.findViewById<TextView>(R.id.reservationTimeSlotHourTextView).visibility =
            if (hourLabel.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
        v.findViewById<TextView>(R.id.reservationTimeSlotHourTextView).setTextColor(getETColor(context, R.color.gray_darker))
        v.findViewById<TextView>(R.id.reservationTimeSlotTextView).text = titleText
        v.findViewById<TextView>(R.id.reservationTimeSlotTextView).setTextColor(textColor)
        v.findViewById<TextView>(R.id.reservationTimeSlotStatusTextView).text = statusText
        v.findViewById<TextView>(R.id.reservationTimeSlotStatusTextView).setTextColor(statusTextColor)
        v.findViewById<TextView>(R.id.reservationTimeSlotStatusTextView).visibility =
            if (statusText.isNullOrBlank() || selected) View.GONE else View.VISIBLE
        v.findViewById<ImageView>(R.id.reservationTimeSlotCheckImageView).visibility =
            if (selected) View.VISIBLE else View.GONE
        v.findViewById<ImageView>(R.id.reservationTimeSlotCheckImageView).setImageDrawable(
            getETDrawable( context, R.drawable.icon_zatrzeno_00, getETColor(context, R.color.white))
        )
        v.findViewById<ImageView>(R.id.reservationTimeSlotCheckImageView).imageTintList =
            ColorStateList.valueOf(getETColor(context, R.color.white))
        v.findViewById<LinearLayout>(R.id.root).alpha = contentAlpha
    }

    override fun getHash(): String {
        // Null strings appear as the text "null". All seven fields that bind reads for display are
        // included, so any change to the rendered state gives a different hash.
        return "${hourLabel}${titleText}${statusText}${slotEnabled}${selected}${invalidSelected}${closed}"
    }
}
