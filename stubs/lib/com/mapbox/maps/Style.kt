// Stand-in for Mapbox Maps v10's Style (not served by the Maven registry): the style's sources, layers and images kept as data.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.Value
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import org.json.JSONObject

class Style internal constructor(val styleURI: String, val styleJSON: String) {

    internal val sources = LinkedHashMap<String, Source>()
    internal val layers = ArrayList<Layer>()
    private val images = HashMap<String, Bitmap>()

    init {
        // The style's own geojson sources and layers, so they can be queried and hidden like runtime ones.
        val json = runCatching { JSONObject(styleJSON) }.getOrNull()
        json?.optJSONObject("sources")?.let { all ->
            all.keys().forEach { id ->
                val data = all.optJSONObject(id)?.optJSONObject("data") ?: return@forEach
                sources[id] = GeoJsonSource(id).apply { featureCollection(FeatureCollection.fromJson(data.toString())) }
            }
        }
        json?.optJSONArray("layers")?.let { all ->
            for (i in 0 until all.length()) {
                val layer = all.getJSONObject(i)
                layers.add(Layer(layer.getString("id"), layer.optString("source")).apply {
                    layer.optJSONObject("layout")?.optString("visibility")?.takeIf { it.isNotEmpty() }?.let { properties["visibility"] = it }
                })
            }
        }
    }

    fun styleSourceExists(sourceId: String) = sources.containsKey(sourceId)

    fun styleLayerExists(layerId: String) = layers.any { it.layerId == layerId }

    fun getStyleImage(imageId: String): Bitmap? = images[imageId]

    fun addImage(imageId: String, bitmap: Bitmap) {
        images[imageId] = bitmap
    }

    fun removeStyleImage(imageId: String) {
        images.remove(imageId)
    }

    fun removeStyleSource(sourceId: String) {
        sources.remove(sourceId)
    }

    fun removeStyleLayer(layerId: String) {
        layers.removeAll { it.layerId == layerId }
    }

    fun setStyleLayerProperty(layerId: String, property: String, value: Value) {
        // An unknown layer is silently ignored here; the library reports an error for it.
        layers.firstOrNull { it.layerId == layerId }?.properties?.put(property, value.contents)
    }
}
