/*
 * Wraps a packed color int. fromRgb adds a missing "#", so "1A2B3C" becomes "#1A2B3C", and
 * Color.parseColor throws IllegalArgumentException on malformed text.
 */
package cz.jalmevel.cityguide.config

import android.graphics.Color

class EtColor(val color: Int) {
    companion object {
        // "#RRGGBB", "#AARRGGBB" or the same without "#"
        fun fromRgb(rgb: String) = EtColor(Color.parseColor(if (rgb.startsWith("#")) rgb else "#$rgb"))
    }
}
