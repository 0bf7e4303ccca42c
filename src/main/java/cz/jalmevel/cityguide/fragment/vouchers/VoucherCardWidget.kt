/*
 * Draws one voucher as a colored card in a dynamic widget list. bindDefault applies the row-level
 * settings from the base widget: swipe, accessibility, background and padding. bind fills the
 * card's texts, colors, optional icon and badge, end icon and click handler from this widget's
 * mutable properties. bind reads those properties every time it runs, so they must be set before
 * the holder is bound.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class VoucherCardWidget :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var title: String = ""
    var subtitle: String = ""
    var expiresAtText: String = ""
    var endIconAlpha: Float = 0.35f

    var icon: Icon? = null
    var badgeText: String? = null
    /**
     * Starts as the app's primary color. If set to null, bind falls back to that same color.
     */
    var backgroundColor: Int? = appContext.getETColor(R.color.primaryEtColor)

    var titleColor: Int = Color.WHITE
    var subtitleColor: Int = Color.parseColor("#E6FFFFFF")
    var validToColor: Int = Color.parseColor("#E6FFFFFF")

    var badgeColor: Int? = null

    override val viewLayoutId: Int = R.layout.widget_voucher_card

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.setSwipeable(swipeable)
        holder.itemView.importantForAccessibility = importantForAccessibility
        // Any padding side left null uses its matching Defaults value, so each side falls back on
        // its own.
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight,
            paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(
            backgroundColor ?: appContext.getETColor(
                R.color.primaryEtColor
            )
        )

        // Elevation is forced to zero on every bind, so the card is drawn flat whatever the layout
        // says.
        v.findViewById<MaterialCardView>(R.id.cardView).cardElevation = 0f

        v.findViewById<TextView>(R.id.titleTextView).text = title
        v.findViewById<TextView>(R.id.subtitleTextView).text = subtitle
        v.findViewById<TextView>(R.id.validToTextView).text = expiresAtText

        v.findViewById<TextView>(R.id.titleTextView).setTextColor(titleColor)
        v.findViewById<TextView>(R.id.subtitleTextView).setTextColor(subtitleColor)
        v.findViewById<TextView>(R.id.validToTextView).setTextColor(validToColor)

        // The icon view is shown only when an icon is set.
        v.findViewById<ImageView>(R.id.iconImageView).apply {
            setImageDrawable(icon?.drawable)
            visible(icon != null)
        }

        v.findViewById<TextView>(R.id.badgeTextView).apply {
            text = badgeText ?: ""
            // The badge is shown only for non-null text with at least one non-whitespace
            // character. Text such as "  " is still assigned but stays hidden.
            visible(badgeText != null && badgeText!!.isNotBlank())
        }
        // The tint is applied only when badgeColor is set; otherwise the badge keeps its current
        // tint.
        badgeColor?.let {
            v.findViewById<TextView>(R.id.badgeTextView).backgroundTintList =
                ColorStateList.valueOf(it)
        }

        v.findViewById<ImageView>(R.id.endIconImageView).apply {
            // The end icon is tinted with titleColor to match the title, and it is always shown.
            setImageDrawable(appContext.getETDrawable(R.drawable.icon_default, titleColor))
            visible(true)
        }

        v.findViewById<MaterialCardView>(R.id.cardView).apply {
            // The click handler from the base widget is attached to the card, not to the row view.
            setOnClickListener(onClickListener)
        }
    }
}
