/*
 * Picks an item's icon state from the stored opened guids; only icon urls in OPENABLE have a
 * separate opened look.
 */
package cz.jalmevel.cityguide.utils

// Whether an item's icon shows it as already opened; only some icons (the envelope) have that state.
enum class IconStateType {
    DEFAULT,
    OPENED;

    companion object {
        private val OPENABLE = setOf("assets://obalka")

        fun openable2(iconUrl: String?) = iconUrl in OPENABLE

        fun getStateForItem(guid: Long) = if (CityguidePrefs.isItemOpened(guid)) OPENED else DEFAULT
    }
}
