package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import cz.jalmevel.cityguide.preparator.Item

import kotlin.jvm.internal.Ref

/**
 * Function is used by SectionMapFragment to create a point feature tagged with the item's GUID.
 * Note: Each invocation replaces the feature reference value, so only the last one is saved.
 */
internal class SectionMapBasicFeature(
    private val jsonObject: JsonObject,
    private val fragment: SectionMapFragment,
    private val item: Item,
    private val feature: Ref.ObjectRef<Feature?>
) : (Float, Float) -> Unit {
    override fun invoke(lon: Float, lat: Float) {
        // Mutates the shared jsonObject, so every feature built from it sees the same GUID
        // property.
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
        // Float coordinates widen to Double; precision stays at Float level. Longitude comes
        // first, as GeoJSON expects.
        feature.element = Feature.fromGeometry(Point.fromLngLat(lon.toDouble(), lat.toDouble()), jsonObject)
    }
}
