// Stand-in for Mapbox Maps v10's location component (not served by the Maven registry): the puck follows the platform's GPS provider while enabled.
package com.mapbox.maps.plugin.locationcomponent

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

class LocationComponentSettings {
    var enabled = false
    /**
     * This is stored but never read: no puck is drawn, pulsing or not.
     */
    var pulsingEnabled = false
}

class LocationComponentPlugin internal constructor(private val context: Context) {

    private val settings = LocationComponentSettings()
    private val listeners = ArrayList<OnIndicatorPositionChangedListener>()
    private val locationManager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var updates: LocationListener? = null

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        listeners.add(listener)
    }

    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
        if (!settings.enabled) return stop()
        if (updates != null) return
        val listener = LocationListener { moved(it) }
        // A missing location permission or an absent GPS provider is silently ignored, and updates
        // stays null, so a later call that enables the component tries again.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
            updates = listener
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { moved(it) }
        } catch (e: SecurityException) {
        } catch (e: IllegalArgumentException) {
        }
    }

    private fun moved(location: Location) {
        val point = Point.fromLngLat(location.longitude, location.latitude)
        ArrayList(listeners).forEach { it.onIndicatorPositionChanged(point) }
    }

    internal fun stop() {
        updates?.let { locationManager.removeUpdates(it) }
        updates = null
    }
}

val MapView.location: LocationComponentPlugin
    get() = locationPlugin
