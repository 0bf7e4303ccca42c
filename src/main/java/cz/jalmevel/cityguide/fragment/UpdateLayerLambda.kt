package cz.jalmevel.cityguide.fragment

import com.mapbox.geojson.Point

/**
 * Class is used to store the last marker position in SectionMapFragment
 */
class UpdateLayerLambda(private val fragment: SectionMapFragment) : (Float, Float) -> Unit {
    override fun invoke(lon: Float, lat: Float) {
        // Overwrites the previous value, so only the latest coordinates are kept.
        fragment.lastMarker = Point.fromLngLat(lon.toDouble(), lat.toDouble())
    }
}
