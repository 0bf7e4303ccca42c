// Stand-in for Mapbox Maps v10's MapView (not served by the Maven registry): a plain placeholder; taps click the map, drags move draggable annotations;
// it tells the start driver what it shows in view (features of visible layers by title, annotations) and where its draggable annotation is.
package com.mapbox.maps

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.viewport.ViewportPlugin

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val mapboxMap = MapboxMap(this)
    internal val cameraPlugin = CameraAnimationsPlugin(mapboxMap)
    internal val gesturesPlugin = GesturesPlugin()
    internal val locationPlugin = LocationComponentPlugin(context)
    internal val viewportPlugin = ViewportPlugin(mapboxMap, locationPlugin)
    internal val annotationPlugin = AnnotationPlugin()
    private var touch: ScreenCoordinate? = null
    private var dragged: Pair<PointAnnotationManager, PointAnnotation>? = null

    init {
        setBackgroundColor(Color.rgb(0xE6, 0xE4, 0xDC))
    }

    fun getMapboxMap() = mapboxMap

    /**
     * These lifecycle calls do nothing here, while the library's MapView starts, stops and frees
     * its map renderer in them.
     */
    fun onStart() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onDestroy() {
        cameraPlugin.cancel()
        locationPlugin.stop()
    }

    /** A tap clicks the map at its point; a press on a draggable annotation drags it instead. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val at = ScreenCoordinate(event.x.toDouble(), event.y.toDouble())
        // Only a tap or an annotation drag is handled here; pans, pinches and flings move no
        // camera, unlike the library.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragged = annotationPlugin.draggableAt(at, mapboxMap)?.also { (m, a) -> m.drag(a, 0) }
            MotionEvent.ACTION_MOVE -> dragged?.let { (m, a) -> a.point = mapboxMap.coordinateForPixel(at); m.drag(a, 1) }
            MotionEvent.ACTION_UP -> dragged?.let { (m, a) -> m.drag(a, 2) } ?: run { touch = at; performClick() }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) dragged = null
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        val at = touch ?: ScreenCoordinate(width / 2.0, height / 2.0)
        touch = null
        return gesturesPlugin.click(mapboxMap.coordinateForPixel(at))
    }

    /** Each point feature of a visible layer and each annotation in view: its title (else its properties) and point. */
    fun shown(): List<String> {
        val shown = ArrayList<String>()
        val inView = { p: Point -> mapboxMap.pixelForCoordinate(p).let { it.x >= 0 && it.y >= 0 && it.x < width && it.y < height } }
        val at = { p: Point -> String.format(java.util.Locale.ROOT, " @ %.5f,%.5f", p.latitude(), p.longitude()) }
        mapboxMap.getStyle()?.let { style ->
            style.layers.filter { it.properties["visibility"] != "none" }.forEach { layer ->
                (style.sources[layer.sourceId] as? GeoJsonSource)?.features?.forEach { f ->
                    val p = f.geometry() as? Point ?: return@forEach
                    val props = f.properties()
                    val title = props?.keySet()?.firstOrNull { it.endsWith("title", true) || it == "name" }?.let { f.getStringProperty(it) }
                    if (inView(p)) shown.add((title ?: props?.toString() ?: layer.layerId) + at(p))
                }
            }
        }
        annotationPlugin.managers.flatMap { it.annotations }.filter { inView(it.point) }
            .forEach { shown.add("marker" + at(it.point) + if (it.isDraggable) " (draggable)" else "") }
        return shown
    }

    /** The screen point of the last draggable annotation, or null. */
    fun draggable(): ScreenCoordinate? = annotationPlugin.managers.flatMap { it.annotations }.lastOrNull { it.isDraggable }
        ?.let { mapboxMap.pixelForCoordinate(it.point) }
}
