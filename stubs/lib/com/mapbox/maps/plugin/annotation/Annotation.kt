// Stand-in for Mapbox Maps v10's annotation plugin (not served by the Maven registry): annotations kept as data.
package com.mapbox.maps.plugin.annotation

import com.mapbox.geojson.Geometry
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import kotlin.math.hypot

abstract class Annotation<T : Geometry>

class AnnotationPlugin internal constructor() {
    internal val managers = ArrayList<PointAnnotationManager>()

    /**
     * A hit is any draggable point within 30 pixels, and the last one created wins; Mapbox
     * hit-tests the drawn icon instead.
     */
    internal fun draggableAt(at: ScreenCoordinate, map: MapboxMap) = managers.flatMap { m -> m.annotations.map { m to it } }
        .lastOrNull { (_, a) -> a.isDraggable && map.pixelForCoordinate(a.point).let { hypot(it.x - at.x, it.y - at.y) <= 30.0 } }
}

val MapView.annotations: AnnotationPlugin
    get() = annotationPlugin
