/*
 * Binds one row of a grouped card list whose position is given by isFirst and isLast. The top row
 * gets rounded top corners and the bottom row gets rounded bottom corners. The rows after the
 * first show a separator, and the rows between the ends drop both vertical paddings, so the rows
 * join into one block. bindDefault sets the outer view's background, padding and accessibility.
 * bind fills the inner content and builds its rounded background, which gets a ripple when a click
 * listener is set.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_card_history.view.*

class CardContentWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_card_history

    // Shown as is, and the subtitle view is hidden when this is empty.
    var title: String = ""
    var subtitle: String = ""
    var icon: Icon? = null
    // isFirst is checked before isLast in both when blocks, so a row that is both keeps its top
    // padding and loses only its bottom padding.
    var isFirst: Boolean = false
    var isLast: Boolean = false

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        when {
            isFirst -> {
                paddingBottomPx = 0
            }
            isLast -> {
                paddingTopPx = 0
            }
            else -> {
                paddingTopPx = 0
                paddingBottomPx = 0
            }
        }

        holder.swipeable = swipeable
        holder.itemView.importantForAccessibility = importantForAccessibility
        holder.itemView.apply holderApply@{
            // Any padding left null by the when block above falls back to the Defaults values.
            setBackgroundColor(bgColor ?: Defaults.backgroundColor)
            setPadding(
                paddingLeftPx ?: Defaults.paddingLeft,
                paddingTopPx ?: Defaults.paddingTop,
                paddingRightPx ?: Defaults.paddingRight,
                paddingBottomPx ?: Defaults.paddingBottom
            )
        }

        holder.itemView.contentDescription = accessibilityContentDescription
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            titleTextView.text = title
            subtitleTextView.text = subtitle
            subtitleTextView.visible(subtitle.isNotEmpty())
            when {
                isFirst -> {
                    paddingBottomPx = 0
                }
                isLast -> {
                    paddingTopPx = 0
                }
                else -> {
                    paddingTopPx = 0
                    paddingBottomPx = 0
                }
            }
            startIconImageView.visible(icon != null)
            startIconImageView.setImageDrawable(icon?.drawable)
            // The end icon appears only when the row reacts to clicks.
            endIconImageView.visible(onClickListener != null)

            separatorView.visible(!isFirst)

            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.setColor(Color.parseColor("#F2F2F7"))
            // Example: a first, non-last row gives topSpace 20dp and bottomSpace 0, so only the
            // top corners are rounded.
            val topSpace = if (isFirst) 20f.dp else 0f.dp
            val bottomSpace = if (isLast) 20f.dp else 0f.dp

            // GradientDrawable reads these as x/y radius pairs for top-left, top-right,
            // bottom-right and bottom-left, so the first four values round the top edge and the
            // last four the bottom edge.
            shape.cornerRadii = floatArrayOf(
                topSpace, topSpace, topSpace, topSpace,
                bottomSpace, bottomSpace, bottomSpace, bottomSpace
            )

            contentLinearLayout.setOnClickListener(onClickListener)

            // RippleDrawable is built only when the row is clickable. Without a listener, or below
            // API N, the plain shape is used.
            if (onClickListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val rippleMask = GradientDrawable()
                rippleMask.shape = GradientDrawable.RECTANGLE
                rippleMask.setColor(Color.WHITE)
                // The mask reuses the same radii so the ripple stays inside the rounded corners
                // instead of filling the full rectangle.
                rippleMask.cornerRadii = shape.cornerRadii
                val rippleDrawable = RippleDrawable(
                    ColorStateList.valueOf(Color.parseColor("#22000000")),
                    shape,
                    rippleMask
                )
                contentLinearLayout.background = rippleDrawable
            } else {
                contentLinearLayout.background = shape
            }
        }
    }
}
