// Stand-in for Mapbox Maps v10's MapView (not served by the Maven registry): a plain placeholder; taps click the map, drags move draggable annotations.
package com.mapbox.maps

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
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
}
