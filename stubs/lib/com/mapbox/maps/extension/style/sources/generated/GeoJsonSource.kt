// Stand-in for Mapbox Maps v10's GeoJsonSource (not served by the Maven registry): keeps its features as data.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource(sourceId: String) : Source(sourceId) {

    /**
     * Mapbox's GeoJsonSource exposes no such list of features; here the setters below only store
     * features in it.
     */
    var features: List<Feature> = emptyList()
        private set

    fun featureCollection(collection: FeatureCollection) = apply { features = collection.features() ?: emptyList() }

    fun feature(feature: Feature) = apply { features = listOf(feature) }

    fun geometry(geometry: Geometry) = apply { features = listOf(Feature.fromGeometry(geometry)) }

    class Builder(internal val source: GeoJsonSource) {
        fun featureCollection(collection: FeatureCollection) = apply { source.featureCollection(collection) }
        fun geometry(geometry: Geometry) = apply { source.geometry(geometry) }
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}) = GeoJsonSource.Builder(GeoJsonSource(id)).apply(block).source
