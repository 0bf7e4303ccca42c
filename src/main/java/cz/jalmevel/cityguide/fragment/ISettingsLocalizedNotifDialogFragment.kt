/*
 * A single callback whose enabled argument carries the new state of the switch.
 */
package cz.jalmevel.cityguide.fragment

// The settings screen hears when the localized notifications were switched.
interface ISettingsLocalizedNotifDialogFragment {
    fun localizedNotifChanged(enabled: Boolean)
}
