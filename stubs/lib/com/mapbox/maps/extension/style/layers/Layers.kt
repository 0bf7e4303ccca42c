// Stand-in for Mapbox Maps v10's style layers (not served by the Maven registry): a layer's properties kept as data in its style.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

open class Layer(val layerId: String, val sourceId: String) {
    val properties = HashMap<String, Any?>()

    fun visibility(visibility: Visibility) = apply { properties["visibility"] = visibility.value }
}

fun Style.addLayer(layer: Layer) {
    // A layer id that is already present is added again here, while Mapbox's style rejects the
    // duplicate.
    layers.add(layer)
}

fun Style.addLayerBelow(layer: Layer, below: String?) {
    val index = layers.indexOfFirst { it.layerId == below }
    if (index < 0) layers.add(layer) else layers.add(index, layer)
}

fun Style.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }
