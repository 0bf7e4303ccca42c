/*
 * fromVCard parses a vCard's text into a name and ordered detail lines, or gives null. bind then
 * draws a bold name row followed by plain rows in which phones, e-mails and web addresses are
 * linked. getHash combines the name and the lines.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.text.util.Linkify
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

// A contact person from a vCard (BUSINESS_CARD attribute): name, then role, phones, e-mails and address.
class BusinessCardWidget(position: Long, val name: String, val lines: List<String>) :
    MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(position, name) {
    override val viewLayoutId = R.layout.widget_rows

    override fun getHash() = name + lines

    override fun bind(holder: DynamicViewHolder) {
        val rows = holder.itemView.findViewById<LinearLayout>(R.id.rowsContainer)
        rows.removeAllViews()
        rows.addView(TextView(rows.context).apply { text = name; setTypeface(typeface, Typeface.BOLD) })
        lines.forEach { line ->
            rows.addView(TextView(rows.context).apply {
                text = line
                autoLinkMask = Linkify.PHONE_NUMBERS or Linkify.EMAIL_ADDRESSES or Linkify.WEB_URLS
            })
        }
    }

    companion object {
        private val FIELDS = listOf("ORG", "TITLE", "TEL", "EMAIL", "ADR", "URL")

        // Null when the vCard names nobody.
        fun fromVCard(vCard: String, position: Long): BusinessCardWidget? {
            // Each line of the form KEY;params:value becomes a pair of the upper-cased KEY and the
            // trimmed value. Lines without a colon, or starting with one, are dropped. For
            // example, "tel;type=work:+420 123" gives ("TEL", "+420 123").
            val props = vCard.lines().mapNotNull { l ->
                l.indexOf(':').takeIf { it > 0 }?.let { l.substring(0, it).substringBefore(';').uppercase() to l.substring(it + 1).trim() }
            }
            val name = props.firstOrNull { it.first == "FN" }?.second
                ?: props.firstOrNull { it.first == "N" }?.second?.split(';')?.filter { it.isNotBlank() }?.reversed()?.joinToString(" ")
            if (name.isNullOrBlank()) return null
            val lines = props.filter { it.first in FIELDS && it.second.isNotBlank() }
                .sortedBy { FIELDS.indexOf(it.first) }
                .map { if (it.first == "ADR") it.second.split(';').filter { p -> p.isNotBlank() }.joinToString(", ") else it.second }
            return BusinessCardWidget(position, name, lines)
        }
    }
}
