package cz.jalmevel.et_kutils.html.utils

import android.graphics.Typeface
import androidx.core.text.HtmlCompat
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import org.json.JSONArray
import org.json.JSONException

/**
 * Turns a JSON block list (`[{"type": ..., "data": {...}}]`) into widgets: "header" (data.text,
 * data.level) a bold text, "paragraph" (data.text, HTML) a text whose links go to [onLinkClick],
 * "list" (data.items, data.style "ordered"/"unordered") a text with one line per item, "image"
 * (data.file.url) an image. Unknown block types are skipped; text that is not a block list gives
 * no widgets.
 */
object BlockRenderer {
    fun getWidgetsFromJson(json: String, onLinkClick: ((String, Int) -> Boolean)? = null): List<MyDynamicWidget<*>> {
        val blocks = try { JSONArray(json) } catch (e: JSONException) { return emptyList() }
        val widgets = ArrayList<MyDynamicWidget<*>>()
        for (i in 0 until blocks.length()) {
            val block = blocks.optJSONObject(i) ?: continue
            val data = block.optJSONObject("data") ?: continue
            when (block.optString("type")) {
                "header" -> widgets.add(TextWidget().apply {
                    text = HtmlCompat.fromHtml(data.optString("text"), HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
                    typeface = Typeface.BOLD
                    textSize = getSp((26 - 2 * data.optInt("level", 2)).toFloat())
                })
                "paragraph" -> widgets.add(htmlText(data.optString("text"), onLinkClick))
                "list" -> {
                    val items = data.optJSONArray("items") ?: JSONArray()
                    val ordered = data.optString("style") == "ordered"
                    val lines = (0 until items.length()).map { (if (ordered) "${it + 1}. " else "• ") + items.optString(it) }
                    widgets.add(htmlText(lines.joinToString("<br>"), onLinkClick))
                }
                "image" -> data.optJSONObject("file")?.optString("url")?.takeIf { it.isNotEmpty() }?.let {
                    widgets.add(ImageWidget().apply { url = it })
                }
            }
        }
        return widgets
    }

    private fun htmlText(html: String, onLinkClick: ((String, Int) -> Boolean)?) = TextWidgetWithChromeTab().apply {
        text = html
        setOnLinkClick(onLinkClick)
    }
}
