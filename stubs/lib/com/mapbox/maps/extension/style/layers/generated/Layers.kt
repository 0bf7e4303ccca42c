// Stand-in for Mapbox Maps v10's symbol, line and fill layers (not served by the Maven registry).
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun iconImage(image: String) = apply { properties["icon-image"] = image }
    fun iconImage(image: Expression) = apply { properties["icon-image"] = image }
    fun iconAllowOverlap(allow: Boolean) = apply { properties["icon-allow-overlap"] = allow }
    fun iconAnchor(anchor: IconAnchor) = apply { properties["icon-anchor"] = anchor.value }
    fun iconSize(size: Expression) = apply { properties["icon-size"] = size }
    fun textOpacity(opacity: Double) = apply { properties["text-opacity"] = opacity }
}

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun lineWidth(width: Double) = apply { properties["line-width"] = width }
    fun lineColor(color: String) = apply { properties["line-color"] = color }
}

/**
 * This is only an alias of LineLayer here, while in Mapbox LineLayerDsl is an interface that
 * LineLayer implements.
 */
typealias LineLayerDsl = LineLayer

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun fillColor(color: Int) = apply { properties["fill-color"] = color }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit) = SymbolLayer(layerId, sourceId).apply(block)

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit) = LineLayer(layerId, sourceId).apply(block)

fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit) = FillLayer(layerId, sourceId).apply(block)
