package cz.jalmevel.et_kutils.html.parser

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns HTML into the JSON block list that [cz.jalmevel.et_kutils.html.utils.BlockRenderer] shows:
 * headings (h1-h6) become "header" blocks, images "image" blocks, the HTML between them "paragraph"
 * blocks.
 */
class HTMLParser {
    private val blockRegex = Regex(
        "<h([1-6])[^>]*>(.*?)</h\\1>|<img[^>]*?src=[\"']([^\"']*)[\"'][^>]*>",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )

    fun parseToString(html: String): String {
        val blocks = JSONArray()
        var last = 0
        fun paragraph(part: String) {
            if (part.replace(Regex("<[^>]*>"), "").isNotBlank()) blocks.put(block("paragraph", JSONObject().put("text", part.trim())))
        }
        for (match in blockRegex.findAll(html)) {
            paragraph(html.substring(last, match.range.first))
            val (level, text, src) = match.destructured
            blocks.put(
                if (src.isNotEmpty()) block("image", JSONObject().put("file", JSONObject().put("url", src)))
                else block("header", JSONObject().put("text", text.trim()).put("level", level.toInt()))
            )
            last = match.range.last + 1
        }
        paragraph(html.substring(last))
        return blocks.toString()
    }

    private fun block(type: String, data: JSONObject) = JSONObject().put("type", type).put("data", data)
}
