// Stand-in for Mapbox Maps v10's gestures plugin (not served by the Maven registry): map clicks from MapView taps.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

class GesturesPlugin internal constructor() {
    /**
     * These flags only hold a value here; no rotate or pitch gesture exists for them to switch
     * off, unlike Mapbox, where they turn those gestures off.
     */
    var rotateEnabled = true
    var pitchEnabled = true
    private val clickListeners = ArrayList<OnMapClickListener>()

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners.add(listener)
    }

    fun removeOnMapClickListener(listener: OnMapClickListener) {
        clickListeners.remove(listener)
    }

    internal fun click(point: Point) = ArrayList(clickListeners).any { it.onMapClick(point) }
}

val MapView.gestures: GesturesPlugin
    get() = gesturesPlugin

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) = view.gestures.addOnMapClickListener(listener)

fun MapboxMap.removeOnMapClickListener(listener: OnMapClickListener) = view.gestures.removeOnMapClickListener(listener)
