// Stand-in for Mapbox Maps v10's point annotations (not served by the Maven registry): annotations kept as data.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.Annotation
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PointAnnotation internal constructor(var point: Point, val iconImage: Bitmap?, val iconAnchor: IconAnchor?, val isDraggable: Boolean) : Annotation<Point>()

class PointAnnotationOptions {
    private var point: Point? = null
    private var iconImage: Bitmap? = null
    private var iconAnchor: IconAnchor? = null
    private var draggable = false
    fun withPoint(point: Point) = apply { this.point = point }
    fun withIconImage(image: Bitmap) = apply { iconImage = image }
    fun withIconAnchor(anchor: IconAnchor) = apply { iconAnchor = anchor }
    fun withDraggable(draggable: Boolean) = apply { this.draggable = draggable }
    /**
     * Without withPoint this throws a NullPointerException, while Mapbox throws its own annotation
     * exception for the missing geometry.
     */
    internal fun build() = PointAnnotation(point!!, iconImage, iconAnchor, draggable)
}

interface OnPointAnnotationDragListener {
    fun onAnnotationDragStarted(annotation: Annotation<*>)
    fun onAnnotationDrag(annotation: Annotation<*>)
    fun onAnnotationDragFinished(annotation: Annotation<*>)
}

class PointAnnotationManager internal constructor(private val plugin: AnnotationPlugin) {
    val annotations = ArrayList<PointAnnotation>()
    private val dragListeners = ArrayList<OnPointAnnotationDragListener>()

    /**
     * Nothing is drawn: the annotation only joins the list that drag hit tests search, and the
     * icon image is never shown.
     */
    fun create(option: PointAnnotationOptions) = option.build().also { annotations.add(it) }

    fun addDragListener(listener: OnPointAnnotationDragListener) {
        dragListeners.add(listener)
    }

    internal fun drag(annotation: PointAnnotation, step: Int) = ArrayList(dragListeners).forEach {
        when (step) {
            0 -> it.onAnnotationDragStarted(annotation)
            1 -> it.onAnnotationDrag(annotation)
            else -> it.onAnnotationDragFinished(annotation)
        }
    }

    fun deleteAll() = annotations.clear()

    fun onDestroy() {
        dragListeners.clear()
        plugin.managers.remove(this)
    }
}

fun AnnotationPlugin.createPointAnnotationManager() = PointAnnotationManager(this).also { managers.add(it) }
