// Stand-in for Mapbox Maps v10's viewport plugin (not served by the Maven registry): a follow-puck state moves the camera to each puck position.
package com.mapbox.maps.plugin.viewport

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateBearing
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions
import com.mapbox.maps.plugin.viewport.state.FollowPuckViewportState
import com.mapbox.maps.plugin.viewport.state.ViewportState

sealed class ViewportStatus {
    object Idle : ViewportStatus()
    class State(val state: ViewportState) : ViewportStatus()
    class Transition(val toState: ViewportState) : ViewportStatus()
}

enum class ViewportStatusChangeReason { IDLE_REQUESTED, TRANSITION_SUCCEEDED }

fun interface ViewportStatusObserver {
    fun onViewportStatusChanged(from: ViewportStatus, to: ViewportStatus, reason: ViewportStatusChangeReason)
}

class ViewportPlugin internal constructor(private val map: MapboxMap, location: LocationComponentPlugin) {

    var status: ViewportStatus = ViewportStatus.Idle
        private set
    private val observers = ArrayList<ViewportStatusObserver>()

    init {
        location.addOnIndicatorPositionChangedListener { point ->
            val following = ((status as? ViewportStatus.State)?.state as? FollowPuckViewportState)?.options ?: return@addOnIndicatorPositionChangedListener
            // Each puck move sets the camera at once, while Mapbox's follow-puck state animates
            // toward the puck.
            map.setCamera(CameraOptions.Builder().center(point).zoom(following.zoom)
                .bearing((following.bearing as? FollowPuckViewportStateBearing.Constant)?.bearing).pitch(following.pitch).build())
        }
    }

    fun makeFollowPuckViewportState(options: FollowPuckViewportStateOptions) = FollowPuckViewportState(options)

    fun addStatusObserver(observer: ViewportStatusObserver) {
        observers.add(observer)
    }

    fun idle() = change(ViewportStatus.Idle, ViewportStatusChangeReason.IDLE_REQUESTED)

    /**
     * The status jumps straight to State with TRANSITION_SUCCEEDED, while Mapbox first passes
     * through a Transition status and animates the camera.
     */
    fun transitionTo(state: ViewportState) = change(ViewportStatus.State(state), ViewportStatusChangeReason.TRANSITION_SUCCEEDED)

    private fun change(to: ViewportStatus, reason: ViewportStatusChangeReason) {
        val from = status
        status = to
        ArrayList(observers).forEach { it.onViewportStatusChanged(from, to, reason) }
    }
}

val MapView.viewport: ViewportPlugin
    get() = viewportPlugin
