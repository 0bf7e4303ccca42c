/*
 * Draws a button row from plain properties that are set before binding: title, optional subtitle,
 * text colour, arrow, typeface and a remote icon. bind runs bindDefault first and then writes each
 * child view. Arrow, icon and subtitle visibility are set in both branches, so a reused holder
 * shows none of them unless the current values ask for it. The text colour is applied only when
 * one is set.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_basic_button.view.*

class BasicButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var title = ""
    var subtitle: String? = null
    var textColor: Int? = null
    var hideArrow = false
    var iconUrl: String? = null
    var tintColor: Int? = null
    var iconSize = 16.dp
    var iconRightMargin = 16.dp
    var typeFace: Int = 0
        // The JVM name keeps this setter from clashing with setTypeFace below, which has the same
        // signature.
        @JvmName("setTypeFaceValue") set

    fun setTextColor(color: Int) { textColor = color }
    fun setTypeFace(style: Int) { typeFace = style }

    override val viewLayoutId = R.layout.widget_basic_button

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView) {
            super.bindDefault(holder)
            // Derives a style such as Typeface.BOLD from the current typeface; the default 0 means
            // normal.
            titleTextView.typeface = Typeface.create(titleTextView.typeface, typeFace)
            // Turns a br tag and the whitespace around it into a newline, so "A <br/> B" becomes
            // "A\nB".
            titleTextView.text = title.replace("\\s*<br\\s*/?>\\s*".toRegex(), "\n")
            if (RC.hasScalableFont || RC.hasScalableFontOnlyAndroid)
                // getDimension returns pixels, which pxToDp converts before the value is applied
                // as sp.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_normal).pxToDp)
            textColor?.let {
                titleTextView.setTextColor(it)
                subtitleTitleTextView.setTextColor(it)
            }

            arrowAppCompactImageView.visible(!hideArrow)

            iconUrl?.let { url ->
                iconAppCompactImageView.visibility = View.VISIBLE
                iconAppCompactImageView.setImageDrawable(
                        Icon(
                                url,
                                tintColor
                        ).drawable
                )
                iconAppCompactImageView.layoutParams = iconAppCompactImageView.layoutParams.apply {
                    // The width includes the right margin, so with both at 16.dp the icon view is
                    // 32.dp wide and 16.dp tall.
                    width = iconSize + iconRightMargin
                    height = iconSize
                }
            } ?: run {
                iconAppCompactImageView.visibility = View.GONE
            }

            // A blank subtitle such as "  " hides the view and leaves its old text unchanged.
            val hasSubtitle = !subtitle.isNullOrBlank()
            if (hasSubtitle) subtitleTitleTextView.text = subtitle
            subtitleTitleTextView.visible(hasSubtitle)
        }
    }
}
