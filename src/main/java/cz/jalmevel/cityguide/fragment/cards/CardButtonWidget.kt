/*
 * A button drawn as a material card, set up by assigning its public properties before bind applies
 * them to the widget_card_button view. The outlined flag picks one of two styles: outlined is
 * transparent with a stroke and no default elevation, while filled uses the background color with
 * no stroke. Nullable properties fall back to defaults when bind runs. bindDefault applies the
 * base widget settings (swipe, background, padding, accessibility) and uses Defaults for any
 * padding or background left null.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class CardButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_card_button

    var title : String? = null
    var enabled : Boolean = true
    var outlined : Boolean = false
    /**
     * When null, outlined cards get 0 and filled cards keep the elevation the view already has.
     */
    var cardElevationPx : Float? = null
    /**
     * Used only when outlined; filled cards always get a stroke width of 0.
     */
    var strokeWidthPx : Int = 2
    /**
     * When null, the stroke takes textColor.
     */
    var strokeColor: Int? = null
    /**
     * Used only when not outlined; null falls back to primaryEtColor.
     */
    var backgroundColor : Int? = getETColor(getAppContext(), R.color.primaryEtColor)
    var textColor = getETColor(getAppContext(), R.color.white)
    /**
     * When null, the icon keeps whatever tint list it already had.
     */
    var iconTint : Int? = getETColor(getAppContext(), R.color.white)
    var icon : Icon? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.cardTitleTextView).text = title
        itemView.findViewById<ImageView>(R.id.iconImageView).setImageDrawable(icon?.drawable)
        // With no icon, the image view is hidden and only the title shows.
        itemView.findViewById<ImageView>(R.id.iconImageView).visible(icon != null)
        itemView.findViewById<TextView>(R.id.cardTitleTextView).setTextColor(textColor)
        iconTint?.let { tint ->
            itemView.findViewById<ImageView>(R.id.iconImageView).imageTintList = ColorStateList.valueOf(tint)
        }

        if (outlined) {
            itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(Color.TRANSPARENT)
            itemView.findViewById<MaterialCardView>(R.id.cardView).strokeWidth = strokeWidthPx
            itemView.findViewById<MaterialCardView>(R.id.cardView).strokeColor = strokeColor ?: textColor
            itemView.findViewById<MaterialCardView>(R.id.cardView).cardElevation = cardElevationPx ?: 0f
        } else {
            itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(backgroundColor ?: getETColor(getAppContext(), R.color.primaryEtColor))
            itemView.findViewById<MaterialCardView>(R.id.cardView).strokeWidth = 0
            // Reading the view's current elevation means a null value leaves the elevation from
            // the layout or from an earlier bind.
            itemView.findViewById<MaterialCardView>(R.id.cardView).cardElevation = cardElevationPx ?: itemView.findViewById<MaterialCardView>(R.id.cardView).cardElevation
        }

        itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(onClickListener)
        itemView.findViewById<MaterialCardView>(R.id.cardView).isEnabled = enabled
        // A disabled card ignores taps and is drawn at half opacity.
        itemView.findViewById<MaterialCardView>(R.id.cardView).alpha = if (!enabled) 0.5f else 1f
    }

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.setSwipeable(swipeable)
        holder.itemView.importantForAccessibility = importantForAccessibility
        // This colors the item view behind the card, not the card itself.
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight,
            paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.contentDescription = accessibilityContentDescription
    }
}
