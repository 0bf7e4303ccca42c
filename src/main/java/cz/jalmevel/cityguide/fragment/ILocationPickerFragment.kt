/*
 * A single callback that receives the chosen latitude and then the longitude as doubles.
 */
package cz.jalmevel.cityguide.fragment

// The parent of a LocationPickerFragment, told the point the user picked.
interface ILocationPickerFragment {
    fun locationPicked(latitude: Double, longitude: Double)
}
