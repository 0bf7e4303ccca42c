/*
 * Hosts a Mapbox map view inside a fragment and leaves what happens on the map to subclasses,
 * which implement onMapReady; that runs only after the streets style has finished loading. The
 * fragment's lifecycle calls are forwarded to the MapView. Each location-puck position is stored
 * in lastIndicatorPosition, which the my-location button reads to recenter the camera. Location is
 * turned on through enableLocation, which either asks for fine-location permission and is called
 * again once it is granted, or enables the puck and sets up the my-location and follow buttons.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.removeOnMapClickListener
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.viewport.ViewportStatus
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateBearing
import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions
import com.mapbox.maps.plugin.viewport.state.FollowPuckViewportState
import com.mapbox.maps.plugin.viewport.viewport

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible

import kotlinx.android.synthetic.main.fragment_mapbox_map.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

abstract class MapBoxMapFragment: BaseFragment(), EasyPermissions.PermissionCallbacks {

    protected var rootView: View? = null
    /**
     * The JvmName gives the getter a different JVM name, so it does not clash with the
     * getMapView() function below; mapboxMap does the same with getMapboxMap().
     */
    @get:JvmName("mapViewValue") protected var mapView: MapView? = null
    /**
     * Stays null until the puck reports a first position, and zoomToMyLocation does nothing until
     * then.
     */
    var lastIndicatorPosition: Point? = null

    protected fun getMapboxMap() = mapView?.getMapboxMap()
    protected val mapboxMap @JvmName("mapboxMapValue") get() = getMapboxMap()
    protected fun getMapView() = mapView

    private var mapClickListener: OnMapClickListener? = null

    // Takes the place of the click listener set before, so setting it again on a style load adds none.
    protected fun replaceMapClickListener(listener: OnMapClickListener) {
        // If there is no map yet, nothing is registered and the listener is not stored.
        mapboxMap?.let { map ->
            mapClickListener?.let { map.removeOnMapClickListener(it) }
            mapClickListener = listener.also { map.addOnMapClickListener(it) }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.hideToolbar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_mapbox_map, container, false)
        mapView = rootView?.findViewById(R.id.mapBoxMapView)
        // Records each puck position the location component reports.
        val onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener {
            lastIndicatorPosition = it
        }
        mapView?.location?.addOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map's camera and layers are only handed to subclasses once the style has loaded, and
        // the saved state is passed on to them unchanged.
        getMapboxMap()?.loadStyleUri("mapbox://styles/mapbox/streets-v11") { onMapReady(savedInstanceState) }
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        // The map view is stopped before the fragment's own onStop runs, the reverse of the order
        // in onStart.
        mapView?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        mapView?.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        // Cleared together with the view, so the next view's map view gets a follow state made
        // from its own viewport.
        followPuckViewportState = null
        super.onDestroyView()
    }

    abstract fun onMapReady(savedInstanceState: Bundle?)

    protected fun showLoading(){
        rootView?.findViewById<View>(R.id.progressLayout)?.visible(true)
    }

    protected fun hideLoading() {
        rootView?.findViewById<View>(R.id.progressLayout)?.visible(false)
    }

    /**
     * Moves the camera at once with no animation; a null zoom leaves that field unset in the
     * options.
     */
    fun setCameraPosition(point: Point, zoom: Double?) {
        val camera = CameraOptions.Builder()
            .center(point)
            .zoom(zoom).build()
        getMapboxMap()?.setCamera(camera)
    }

    fun userLocationFAB() {
        myLocationButton.visible(true)
        myLocationButton.setOnClickListener {
            zoomToMyLocation()
        }
    }

    private var followPuckViewportState: FollowPuckViewportState? = null

    /**
     * Follows the puck at zoom 17, with no pitch and a bearing fixed at 0, so the map faces north.
     */
    fun userFollowFAB() {
        followButton?.visible(true)
        val viewport = mapView?.viewport ?: return
        // Built only when missing, which keeps one instance for as long as the view lives.
        if (followPuckViewportState == null) {
            followPuckViewportState = viewport.makeFollowPuckViewportState(
                FollowPuckViewportStateOptions.Builder()
                    .zoom(17.0)
                    .pitch(0.0)
                    .bearing(FollowPuckViewportStateBearing.Constant(0.0))
                    .build()
            )
        }
        // The state is created once per map view and reused, so comparisons against the viewport's current
        // state match the same instance across calls.
        val followState = followPuckViewportState!!
        // Highlights the follow button while following the puck, otherwise resets bearing and pitch
        viewport.addStatusObserver { _, to, _ ->
            if (to.getCurrentOrNextState() == followState) {
                followButton?.setColorFilter(appContext.getETColor(R.color.white))
                followButton?.backgroundTintList =
                    ColorStateList.valueOf(appContext.getThemeColor(R.attr.colorPrimary))
            } else {
                followButton?.setColorFilter(appContext.getETColor(R.color.black))
                followButton?.backgroundTintList =
                    ColorStateList.valueOf(appContext.getETColor(R.color.white))
                // Leaving follow mode in any way, whether by the button or by a gesture that moves
                // the viewport, sets the camera back to north-up and flat.
                getMapboxMap()?.setCamera(
                    CameraOptions.Builder().bearing(0.0)
                        .pitch(0.0).build()
                )
            }
        }
        followButton?.setOnClickListener {
            // While following, or while moving toward the follow state, a tap sends the viewport
            // to idle; otherwise it starts the move into follow mode.
            if (viewport.status.getCurrentOrNextState() == followState) {
                viewport.idle()
            } else {
                viewport.transitionTo(followState)
            }
        }
    }

    /**
     * Gives the state the viewport is in or moving toward; Idle maps to null, so it never matches
     * followState.
     */
    private fun ViewportStatus.getCurrentOrNextState() = when (this) {
        is ViewportStatus.State -> state
        is ViewportStatus.Transition -> toState
        ViewportStatus.Idle -> null
    }

    /**
     * Same camera as setCameraPosition, but eased there over durationMs, 500 ms by default.
     */
    fun animateCameraToPosition(point: Point, zoom: Double?, durationMs: Long = 500) {
        val camera = CameraOptions.Builder()
            .center(point)
            .zoom(zoom).build()
        val mapAnimationOptions = MapAnimationOptions.Builder().duration(durationMs).build()
        getMapboxMap()?.easeTo(camera, mapAnimationOptions)
    }

    fun zoomToMyLocation() {
        if (lastIndicatorPosition != null) {
            // Reads the current zoom, so only the center jumps to the last puck position.
            val zoom = getMapboxMap()?.getCameraState()?.zoom
            setCameraPosition(lastIndicatorPosition!!, zoom)
        }
    }

    /**
     * EasyPermissions calls this method again once request code 1001 is granted.
     */
    @AfterPermissionGranted(1001)
    fun enableLocation() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (EasyPermissions.hasPermissions(appContext, *perms)) {
            // The puck, with its pulse, is only enabled once permission is held, and the two
            // buttons are only set up after that.
            mapView?.location?.updateSettings {
                enabled = true
                pulsingEnabled = true
            }
            userLocationFAB()
            userFollowFAB()
        } else {
            EasyPermissions.requestPermissions(this, appContext.getString(R.string.location_req_perm), 1001, *perms)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to EasyPermissions, which then calls this fragment's callbacks and
        // its methods annotated for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enableLocation()
    }

    /**
     * When permission is denied nothing is enabled, and the location buttons are not set up from
     * here.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) { }

}
