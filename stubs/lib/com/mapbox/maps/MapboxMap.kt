// Stand-in for Mapbox Maps v10's MapboxMap (not served by the Maven registry): camera and Web Mercator projection over the view, style loading, rendered-feature queries from the style's data.
package com.mapbox.maps

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import java.net.URL
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

class MapboxMap internal constructor(internal val view: MapView) {

    private val handler = Handler(Looper.getMainLooper())
    private var style: Style? = null
    private var loading = 0
    private val styleWaiters = ArrayList<(Style) -> Unit>()
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0

    val cameraState: CameraState
        @JvmName("cameraStateValue") get() = CameraState(center, zoom)

    fun getCameraState() = cameraState

    /** Loads asynchronously; a later load supersedes one still pending. Only inline JSON or loopback http styles have content. */
    fun loadStyleUri(styleUri: String, onStyleLoaded: ((Style) -> Unit)? = null) {
        val generation = ++loading
        style = null
        handler.post {
            if (generation != loading) return@post
            val json = if (styleUri.trimStart().startsWith("{")) styleUri
                else if (isLoopback(styleUri)) runCatching { URL(styleUri).readText() }.getOrNull() else null
            val loaded = Style(styleUri, json ?: "{}")
            style = loaded
            onStyleLoaded?.invoke(loaded)
            val waiting = ArrayList(styleWaiters)
            styleWaiters.clear()
            waiting.forEach { it(loaded) }
        }
    }

    private fun isLoopback(uri: String) = Uri.parse(uri).let {
        (it.scheme == "http" || it.scheme == "https") && (it.host == "127.0.0.1" || it.host == "localhost")
    }

    fun getStyle(): Style? = style

    fun getStyle(onStyleLoaded: (Style) -> Unit) {
        style?.let(onStyleLoaded) ?: styleWaiters.add(onStyleLoaded)
    }

    /**
     * Only center and zoom are kept; bearing, pitch, padding and anchor are dropped, so
     * cameraState never reports them, unlike the library.
     */
    fun setCamera(cameraOptions: CameraOptions) {
        cameraOptions.center?.let { center = it }
        cameraOptions.zoom?.let { zoom = it }
    }

    private fun worldSize(zoom: Double) = 512.0 * Math.pow(2.0, zoom)
    private fun worldX(p: Point) = (p.longitude() + 180.0) / 360.0
    private fun worldY(p: Point) = (1.0 - ln(tan(PI / 4 + Math.toRadians(p.latitude()) / 2)) / PI) / 2.0
    private fun viewWidth() = if (view.width > 0) view.width.toDouble() else 512.0
    private fun viewHeight() = if (view.height > 0) view.height.toDouble() else 512.0

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val size = worldSize(zoom)
        return ScreenCoordinate((worldX(coordinate) - worldX(center)) * size + viewWidth() / 2,
            (worldY(coordinate) - worldY(center)) * size + viewHeight() / 2)
    }

    internal fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val size = worldSize(zoom)
        return fromWorld(worldX(center) + (pixel.x - viewWidth() / 2) / size, worldY(center) + (pixel.y - viewHeight() / 2) / size)
    }

    private fun fromWorld(x: Double, y: Double) =
        Point.fromLngLat(x * 360.0 - 180.0, Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y))) - PI / 2))

    /**
     * Bearing and pitch are passed through but take no part in the fit, whereas the library fits
     * the points to the rotated and tilted view.
     */
    fun cameraForCoordinates(coordinates: List<Point>, padding: EdgeInsets, bearing: Double?, pitch: Double?): CameraOptions {
        val xs = coordinates.map { worldX(it) }
        val ys = coordinates.map { worldY(it) }
        val scale = min((viewWidth() - padding.left - padding.right) / (xs.maxOrNull()!! - xs.minOrNull()!!),
            (viewHeight() - padding.top - padding.bottom) / (ys.maxOrNull()!! - ys.minOrNull()!!))
        return CameraOptions.Builder()
            .center(fromWorld((xs.maxOrNull()!! + xs.minOrNull()!!) / 2, (ys.maxOrNull()!! + ys.minOrNull()!!) / 2))
            .zoom(log2(scale / 512.0).coerceIn(0.0, 22.0)).bearing(bearing).pitch(pitch).build()
    }

    /** Answers at once with the features of the visible layers (topmost first) whose point lies within 30 px or whose polygon holds the point. */
    fun queryRenderedFeatures(geometry: RenderedQueryGeometry, options: RenderedQueryOptions, callback: QueryFeaturesCallback) {
        // The callback runs before this returns, where the library answers later; line features
        // never match here, though the library returns lines rendered under the point.
        val at = geometry.screenCoordinate
        val point = coordinateForPixel(at)
        val found = ArrayList<QueriedFeature>()
        val style = style
        style?.layers?.asReversed()?.forEach { layer ->
            if (options.layerIds?.contains(layer.layerId) == false || layer.properties["visibility"] == "none") return@forEach
            (style.sources[layer.sourceId] as? GeoJsonSource)?.features?.forEach { feature ->
                val hit = when (val g = feature.geometry()) {
                    is Point -> pixelForCoordinate(g).let { hypot(it.x - at.x, it.y - at.y) <= 30.0 }
                    is Polygon -> g.coordinates().firstOrNull()?.let { inside(point, it) } == true
                    else -> false
                }
                if (hit) found.add(QueriedFeature(feature))
            }
        }
        callback.run(Expected(null, found))
    }

    private fun inside(p: Point, ring: List<Point>): Boolean {
        var inside = false
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[(i + ring.size - 1) % ring.size]
            if ((a.latitude() > p.latitude()) != (b.latitude() > p.latitude()) &&
                p.longitude() < (b.longitude() - a.longitude()) * (p.latitude() - a.latitude()) / (b.latitude() - a.latitude()) + a.longitude()
            ) inside = !inside
        }
        return inside
    }
}
