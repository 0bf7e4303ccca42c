/*
 * A row that renders HTML in the same layout as TextWidget, so both share a view type. On every
 * bind the spannable is rebuilt from text, and each link span is swapped for one that sends the
 * click to the optional handler and then to ChromeTabUtils.launch with the toolbar colour. Because
 * of the rebuild, spans never pile up over repeated binds.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.toSpannable
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.R

/**
 * HTML text whose links open in a custom tab in [toolbarColor]; a link handler set with
 * [setOnLinkClick] gets each link first (url, 0) and consumes it by returning true.
 */
class TextWidgetWithChromeTab(idString: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString.hashCode().toLong(), idString) {
    override val viewLayoutId = R.layout.etkutils_widget_text
    var text: String? = null
    var linkColor: Int? = null
    var textSizePx: Float? = null
    var toolbarColor: Int? = null
    var linespacingMultiplier: Float? = null
    var typeface: Int? = null
    /**
     * Receives the url and 0, and returns true when it has handled the link.
     */
    private var onLinkClick: ((String, Int) -> Boolean)? = null

    fun setOnLinkClick(listener: ((String, Int) -> Boolean)?) {
        onLinkClick = listener
    }

    override fun bind(holder: DynamicViewHolder) {
        val tv = holder.itemView.findViewById<TextView>(R.id.etkTextView)
        // Compact mode and trimEnd remove the trailing blank lines that HTML paragraphs leave;
        // null text renders as empty.
        val spannable = HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd().toSpannable()
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            // The old span is removed, and the new one is placed over the same start and end, so
            // the link covers the same characters.
            spannable.removeSpan(span)
            spannable.setSpan(object : URLSpan(span.url) {
                override fun onClick(widget: View) {
                    // With no handler, or a handler that returns false, the link opens in the
                    // custom tab.
                    if (onLinkClick?.invoke(url, 0) != true) ChromeTabUtils.launch(url, toolbarColor, widget.context)
                }
            }, start, end, 0)
        }
        tv.text = spannable
        // Link spans only receive clicks when this movement method is set.
        tv.movementMethod = LinkMovementMethod.getInstance()
        linkColor?.let { tv.setLinkTextColor(it) }
        textSizePx?.let { tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        linespacingMultiplier?.let { tv.setLineSpacing(0f, it) }
        // Applies the style on top of the current face.
        typeface?.let { tv.setTypeface(tv.typeface, it) }
    }

    /**
     * Example: text "<b>Hi</b>", no link colour, size 14.0 and no typeface give
     * "<b>Hi</b>|null|14.0|null".
     */
    override fun getHash() = "$text|$linkColor|$textSizePx|$typeface"
}
