/*
 * Turns HTML text into styled text for TextViews, with null treated as empty.
 */
package cz.jalmevel.widget;

import android.text.Html;
import android.text.Spanned;

/**
 * HTML of the content for TextViews; a missing text gives an empty one.
 */
public class HtmlExtended {

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements with blank lines, as the older Html.fromHtml did.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
