/*
 * Shows a map for checking whether the device is inside the circular area attached to the current
 * survey, and marks the survey as geolocation-unlocked when it is. When the map is ready, the
 * fragment adds a verify button and the navigation and style-switch buttons, loads a style and
 * starts location requests. Each style load redraws a circle polygon around the survey point, plus
 * a marker. Every location result goes through one callback, which stores the fix, fits the camera
 * to the circle and the fix, and decides on a dialog. The survey is read from the parent
 * Survey2Fragment's view model, and pendingForceDialog carries the verify button's request from
 * requestLocation to that callback.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.gestures.gestures
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.visible
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Relies on MapBoxMapFragment for getMapView, getMapboxMap and hideLoading, and for the map-ready
 * and permission hooks overridden below.
 */
class Survey2GeolocationMapFragment : MapBoxMapFragment() {

    /**
     * Index into c.mapboxStylesToSwitch of the style on screen; it starts at 0 to match the first
     * style loaded in onMapReady.
     */
    private var currentStyleIndex = 0
    /**
     * Fallback coordinates, used for the circle centre and the distance check when the survey
     * lacks a latitude or longitude.
     */
    private var defLat = RC.general.defaultLocation.lat
    private var defLng = RC.general.defaultLocation.lon

    /**
     * The circle last built by updatePolygon; updateCamera fits the view to its outer ring.
     */
    private var polygon: Polygon? = null
    /**
     * Created once by addFab, whose null check stops a second button being added; cleared in
     * onDestroyView so a new view gets its own button.
     */
    private var fab: AppCompatButton? = null
    private val circleSourceId = "circle-source-id"
    private val circleLayerId = "circle-layer-id"
    private var lastKnownLocation: Location? = null
    /**
     * Set by requestLocation and read by the next successful fix, so a press of the verify button
     * can force the failure dialog.
     */
    private var pendingForceDialog: Boolean = false
    /**
     * Non-null while the success dialog exists, which keeps later fixes inside the area from
     * opening another one.
     */
    private var okDialog: Dialog? = null

    private var pointAnnotationManager: PointAnnotationManager? = null
    private var targetAnnotation: PointAnnotation? = null

    /**
     * Created on first use; that may be in onDestroyView if no request ever ran.
     */
    private val locationEngine: LocationEngine by lazy {
        LocationEngineProvider.getBestLocationEngine(appContext)
    }

    /**
     * The same callback serves both the periodic updates and getLastLocation, so every fix takes
     * one path; a null result or null lastLocation returns early and leaves pendingForceDialog
     * set.
     */
    private val locationCallback = object : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult?) {
            val location = result?.lastLocation ?: return
            lastKnownLocation = location
            updateCamera(location)
            // The flag is read before it is reset, so only the first fix after a button press can
            // force a dialog; later periodic fixes pass false.
            showResultDialog(pendingForceDialog)
            pendingForceDialog = false
        }

        override fun onFailure(exception: Exception) {
            pendingForceDialog = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Wires the back button, shows the toolbar card with its title, and installs that toolbar as
     * the support action bar, which requires the host to be MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener {
            activity.onBackPressed()
        }

        requireView().findViewById<CardView>(R.id.toolbarCardView)
            .visible(true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar)
            .setTitle("Kontrola polohy")
        (activity as MainActivity).setSupportActionBar(requireView().findViewById(R.id.fragmentToolbar))

        activity.handleBottomNavigation(false)

        // The static pin overlay follows c.useLocationPicketStaticPin; onMapReady sets the same
        // visibility again.
        requireView().findViewById<FrameLayout>(R.id.locationPickerFrameLayout)
            .visible(c.useLocationPicketStaticPin)
    }

    /**
     * Buttons are set up before the style loads; requestLocation runs here and again in
     * onStyleLoaded, so startup issues two requests.
     */
    override fun onMapReady(savedInstanceState: Bundle?) {
        hideLoading()
        getMapView()?.gestures?.rotateEnabled = false

        requireView().findViewById<FrameLayout>(R.id.locationPickerFrameLayout)
            .visible(c.useLocationPicketStaticPin)

        val ctx = requireContext()

        addFab(ctx)
        setupNavigateButton()
        setupChangeMapButton()

        // Loads the first configured style, or street when the list is empty, matching
        // currentStyleIndex 0.
        loadStyle(c.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street)

        requestLocation()
    }

    private fun setupNavigateButton() {
        // The survey is captured once at setup, so the click uses these coordinates even if the
        // view model changes later.
        val survey2 = currentSurvey()

        val button = requireView()
            .findViewById<FloatingActionButton>(R.id.navigate2Button)
            .also {
                it.visible(true)
            }

        button.setOnClickListener {
            // A click does nothing when the captured survey lacks either coordinate.
            val lat = survey2?.latitude ?: return@setOnClickListener
            val lng = survey2.longitude ?: return@setOnClickListener

            // This local c shadows the imported c config inside the listener.
            val c = button.context ?: return@setOnClickListener

            c.showYesNoDialog(
                "Navigace",
                "P\u0159ejete si zapnout extern\u00ed navigaci?",
                { _, _ ->
                    button.navigateFromHeretoB(requireActivity(), lat, lng, sectionTitle)
                }
            )
        }
    }

    private fun setupChangeMapButton() {
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)
            ?.also {
                it.visible(true)
            }?.setOnClickListener {
                val styles = c.mapboxStylesToSwitch
                if (styles.isEmpty()) return@setOnClickListener

                // Cycles through the styles; with 3 styles the index goes 0, 1, 2, 0. An empty
                // list leaves the map as it is.
                currentStyleIndex = (currentStyleIndex + 1) % styles.size
                loadStyle(styles[currentStyleIndex])
            }
    }

    private fun loadStyle(target: EtMapboxStyle) {
        // Prefers uri, then style, and falls back to street's style, which must be non-null.
        val uri = target.uri ?: target.style ?: EtMapboxStyle.street.style!!
        getMapboxMap()?.loadStyleUri(uri) { style ->
            onStyleLoaded(style)
        }
    }

    /**
     * Loading a style replaces its sources, layers and images, so the circle, marker image and
     * annotations are rebuilt here; location is also re-enabled and a fresh fix requested.
     */
    private fun onStyleLoaded(style: Style) {
        enableLocation()
        ensureMarkerImage(style)
        updatePolygon(style)
        updateTargetAnnotation()
        requestLocation()
    }

    private fun ensureMarkerImage(style: Style) {
        // Adds the marker bitmap under this name only if the style lacks it, so repeated calls on
        // one style add nothing.
        if (style.getStyleImage("iconToRefactor") != null) {
            return
        }

        style.addImage(
            "iconToRefactor",
            getETBitmap(
                requireContext(),
                R.drawable.map_marker,
                appContext.getETColor(R.color.rotherRed)
            )
        )
    }

    private fun updatePolygon(style: Style) {
        val survey = currentSurvey()
        val lat = survey?.latitude ?: defLat
        val lng = survey?.longitude ?: defLng
        // Radius is in metres, like the distanceTo result it is compared with in showResultDialog,
        // and is divided by 1000 for getPolygon; for example, 500 becomes 0.5 km. A missing radius
        // gives a 1 m circle.
        val radius = survey?.radius?.toDouble() ?: 1.0

        val centerPoint = Point.fromLngLat(lng, lat)
        polygon = getPolygon(radius / 1000, centerPoint)

        // Any earlier source or layer with these ids is removed, so calling again on the same
        // style replaces the circle instead of clashing with it.
        if (style.styleSourceExists(circleSourceId)) {
            style.removeStyleSource(circleSourceId)
        }
        if (style.styleLayerExists(circleLayerId)) {
            style.removeStyleLayer(circleLayerId)
        }

        val polygonSource = geoJsonSource(circleSourceId) {
            geometry(polygon!!)
        }

        val polygonLayer = fillLayer(circleLayerId, circleSourceId) {
            fillColor(Color.parseColor("#aaEFC0C0"))
            visibility(Visibility.VISIBLE)
        }

        style.addSource(polygonSource)
        // Expects the style to have a layer with id "settlement-label"; the fill goes beneath it
        // so the labels stay readable.
        style.addLayerBelow(polygonLayer, "settlement-label")
    }

    /**
     * Deletes the old annotations and destroys the old manager before creating a new one, so
     * markers do not pile up across style switches.
     */
    private fun updateTargetAnnotation() {
        pointAnnotationManager?.deleteAll()
        pointAnnotationManager?.onDestroy()
        pointAnnotationManager = view?.findViewById<MapView>(R.id.mapBoxMapView)
            ?.annotations
            ?.createPointAnnotationManager()

        val survey = currentSurvey()
        // The marker is added only when both coordinates are present; the bottom anchor puts the
        // pin's tip on the point.
        if (survey?.latitude != null && survey.longitude != null) {
            targetAnnotation = pointAnnotationManager?.create(
                PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(survey.longitude!!, survey.latitude!!))
                    .withIconImage(
                        getETBitmap(
                            requireContext(),
                            R.drawable.map_marker,
                            appContext.getETColor(R.color.rotherRed)
                        )
                    )
                    .withIconAnchor(IconAnchor.BOTTOM)
            )
        }
    }


    /**
     * Approximates the circle with 64 segments. The loop runs i from 0 to 64 inclusive, giving 65
     * points whose last equals the first, which closes the ring. Longitude degrees shrink with
     * cos(latitude): at 50° with 0.5 km, latRadius ≈ 0.5/110.574 ≈ 0.00452° and lonRadius ≈
     * 0.5/(0.6428·111.319) ≈ 0.00699°.
     */
    private fun getPolygon(radiusInKilometers: Double, center: Point): Polygon {
        val centerLat = center.latitude()
        val centerLng = center.longitude()
        val coordinates = mutableListOf<Point>()

        val steps = 64
        val angleStep = (2 * Math.PI) / steps

        val latRadius = radiusInKilometers / 110.574 // 1° latitude ≈ 110.574 km
        val lonRadius = radiusInKilometers / (cos(Math.PI * centerLat / 180) * 111.319) // 1° longitude varies by latitude

        // Calculate the polygon coordinates
        for (i in 0..steps) {
            // Angle 0 gives the point due east of the centre; sin moves the point north or south
            // and cos moves it east or west.
            val angle = i * angleStep
            val lat = centerLat + latRadius * sin(angle)
            val lon = centerLng + lonRadius * cos(angle)
            coordinates.add(Point.fromLngLat(lon, lat))
        }

        // A polygon is a list of linear rings; here a single outer ring
        return Polygon.fromLngLats(listOf(coordinates))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Once permission is granted, location display is turned on and a fix is requested; a denial
     * does nothing.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enableLocation()
        requestLocation()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    private fun updateCamera(location: Location?) {
        val points = mutableListOf<Point>()
        // Combines the circle ring and the user's fix, so both the area and the user end up in
        // view.
        polygon?.coordinates()?.firstOrNull()?.let { points.addAll(it) }

        if (location != null) {
            points.add(Point.fromLngLat(location.longitude, location.latitude))
        }

        // Nothing moves when there is neither a circle nor a fix.
        if (points.isEmpty()) return

        // 60 dp of padding on every side, then a 1000 ms ease to the fitted camera.
        val padding = EdgeInsets(60.dp.toDouble(), 60.dp.toDouble(), 60.dp.toDouble(), 60.dp.toDouble())

        var options = getMapboxMap()
            ?.cameraForCoordinates(
                coordinates = points,
                padding = padding,
                bearing = null,
                pitch = null
            )

        if (options != null) {
            getMapboxMap()?.easeTo(
                cameraOptions = options,
                animationOptions = MapAnimationOptions.Builder().duration(1000).build()
            )
        }
    }

    private fun showResultDialog(forceRequest: Boolean = false) {
        // Returns without a dialog when there is no survey or no fix yet.
        val survey = currentSurvey() ?: return
        val location = lastKnownLocation ?: return

        val destination = Location("survey").apply {
            latitude = survey.latitude ?: defLat
            longitude = survey.longitude ?: defLng
        }

        // Distance in metres from the fix to the survey point, or to the default point when the
        // survey has no coordinates.
        val distance = location.distanceTo(destination).toDouble()

        // Inside means strictly closer than the radius; a missing radius counts as 0.0, so that
        // survey never unlocks. With radius 200, a distance of 150 opens the success dialog.
        if (distance < (survey.radius?.toDouble() ?: 0.0) && okDialog == null) {
            okDialog = context?.let {
                it.showOkDialog(
                    "\u00dasp\u011b\u0161n\u00e9 odem\u010den\u00ed ankety",
                    "M\u016f\u017eete pokra\u010dovat ve vypln\u011bn\u00ed ankety. Jakmile je anketa odem\u010dena, z\u016fstane v tomto stavu i po opu\u0161t\u011bn\u00ed oblasti.",
                    { _, _ ->
                        survey.geolocationUnlocked = true
                        // Confirming sets geolocationUnlocked, saves the survey, posts it to the
                        // parent's view model and only then leaves the screen, so the parent sees
                        // the unlocked state.
                        Survey2Repository.updateSurvey(survey)
                        (parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.survey2?.postValue(survey)
                        activity?.onBackPressed()
                    }
                )
            }
        } else {
            // Outside the area, the failure dialog appears only on a forced request, so background
            // fixes stay silent.
            if (forceRequest) {
                // Rounds to one decimal: 123.456 becomes 1234.56, then 1235, then 123.5.
                val roundedDistance = (distance * 10.0).roundToInt() / 10.0
                context?.let {
                    it.showOkDialog(
                        "Ne\u00fasp\u011b\u0161n\u00e9 odem\u010den\u00ed ankety",
                        "Tato anketa je v\u00e1z\u00e1na na polohu. Nach\u00e1z\u00edte se mimo povolenou oblast k odem\u010den\u00ed ankety. Jakmile se budete v dan\u00e9 oblasti nach\u00e1zet, znovu ov\u011b\u0159te polohu. Anketa z\u016fstane odem\u010dena i po opu\u0161t\u011bn\u00ed oblasti.\n\nVzd\u00e1lenost od oblasti: " +
                                roundedDistance + " m",
                        { _, _ -> }
                    )
                }
            }
        }
    }

    private fun requestLocation(forceDialog: Boolean = false) {
        // Set before either engine call so the callback sees the right flag.
        pendingForceDialog = forceDialog
        // Asks for high-accuracy fixes with a 1000 ms interval and a 3000 ms maximum wait,
        // delivered on the main looper, so the callback can touch the views.
        val engineRequest = LocationEngineRequest.Builder(1000)
            .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
            .setMaxWaitTime(3000)
            .build()
        locationEngine.requestLocationUpdates(
            engineRequest,
            locationCallback,
            Looper.getMainLooper()
        )
        // Also asks for the cached last fix, which can answer before the first fresh update
        // arrives.
        locationEngine.getLastLocation(locationCallback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Null when the parent is not a Survey2Fragment or holds no survey yet; callers then use
     * default coordinates or skip the dialog.
     */
    private fun currentSurvey() = (parentFragment as? Survey2Fragment)
        ?.survey2DetailViewModel
        ?.survey2?.value

    private fun addFab(context: Context) {
        if (fab == null) {
            val inflater = LayoutInflater.from(context)
            // Inflated with no root, so it gets CoordinatorLayout params from addView below,
            // before the cast that adjusts them.
            fab = inflater.inflate(R.layout.layout_fab, null) as AppCompatButton
            fab?.text = "Ov\u011b\u0159it polohu"
            view?.findViewById<CoordinatorLayout>(R.id.frameLayout)?.addView(fab)
            // Bottom of the screen, full width with 16 dp side margins, 50 dp tall and 32 dp above
            // the bottom.
            val layoutParams =
                (fab?.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                    gravity = Gravity.BOTTOM
                    bottomMargin = 32.dp
                    rightMargin = DisplayUtils.dpToPx(16f).toInt()
                    leftMargin = DisplayUtils.dpToPx(16f).toInt()
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = 50.dp
                }

            fab?.layoutParams = layoutParams

            fab?.setOnClickListener {
                // Forces a dialog, so the user always gets feedback from their own check.
                requestLocation(true)
            }

            val colorPrimary = appContext.getThemeColor(R.attr.colorPrimary)

            val shape = GradientDrawable().apply {
                setColor(colorPrimary)
                // A 25 dp corner radius on a 50 dp tall button gives fully rounded ends.
                cornerRadius = 25f.dp
            }

            fab?.background = shape
            fab?.visibility = View.VISIBLE
        }
    }

    /**
     * Removes the annotations, stops location updates so the callback no longer fires for a dead
     * view, dismisses the success dialog and clears the button before the base class tears the
     * view down.
     */
    override fun onDestroyView() {
        pointAnnotationManager?.deleteAll()
        pointAnnotationManager?.onDestroy()
        pointAnnotationManager = null
        targetAnnotation = null
        locationEngine.removeLocationUpdates(locationCallback)
        okDialog?.dismiss()
        okDialog = null
        fab = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; the survey comes from the parent fragment's view model.
         */
        fun newInstance(): Survey2GeolocationMapFragment {
            return Survey2GeolocationMapFragment()
        }
    }
}
