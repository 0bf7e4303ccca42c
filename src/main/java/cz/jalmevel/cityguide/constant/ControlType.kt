/*
 * Maps Control.type ints to constants; fromInt returns null for null or any unlisted value, such
 * as 0 or 8.
 */
package cz.jalmevel.cityguide.constant

// Control.type: what a section's control adds to its screen.
enum class ControlType(val value: Int) {
    SEARCH(1), SORT(2), IMAGE(3), EMPTY_TEXT(4), NEW_BADGE(5), MAPBOX_LAYER_FILTER(6), MAPBOX_STYLE_CHANGE(7);

    companion object {
        fun fromInt(value: Int?) = values().firstOrNull { it.value == value }
    }
}
