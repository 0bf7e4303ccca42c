/*
 * Shows one section's bus positions on a map. Once the map loads asynchronously, it is configured,
 * the section GUID and positions URL are read from the launching intent, and a self-reposting
 * handler task starts requesting new positions each refresh interval while the activity is
 * resumed. Each request runs through ActionActivity, and its result returns in onActivityResult,
 * which redraws markers from items loaded from DB and fits the camera around them. markerMap links
 * each drawn marker to its item, so an info-window tap can open that item's URL. The lateinit map
 * is set only in the map callback, so code that can run earlier checks it first.
 */
package cz.jalmevel.cityguide

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.view.View

import com.androidmapsextensions.GoogleMap
import com.androidmapsextensions.Marker
import com.androidmapsextensions.MarkerOptions
import com.androidmapsextensions.SupportMapFragment
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import cz.jalmevel.action.ActionResult
import cz.jalmevel.cityguide.entity.Item
import cz.jalmevel.cityguide.entity.Section
import cz.jalmevel.cityguide.util.AppUtils
import cz.jalmevel.cityguide.util.ParamUtils
import cz.jalmevel.cityguide.util.VectorUtils
import cz.jalmevel.util.B
import cz.jalmevel.util.Intents
import cz.jalmevel.util.NetworkUtils
import cz.jalmevel.util.ScreenUtils
import cz.jalmevel.util.Toasts

import org.taltevik.Parameter
import org.taltevik.Parameters

/**
 * Milliseconds, passed straight to postDelayed.
 */
const val REFRESH_INTERVAL = 30_000L
const val PARAM_URL = "PARAM_URL"
const val PARAM_GUID = "PARAM_GUID"
/**
 * The same code starts ActionActivity in importBusDepartures and is matched in onActivityResult.
 */
const val REQ_CODE_BUS_POSITIONS = 2736

class MapActivity2 : BaseActivity(), GoogleMap.OnInfoWindowClickListener, View.OnClickListener {

    /**
     * Set in onResume and cleared in onPause; the refresh runnable reads it to skip imports while
     * the activity is not in the foreground.
     */
    private var isResumed: Boolean = false
    lateinit var map: GoogleMap
    private var busPositionsUrl: String = ""
    /**
     * Stays -1 until afterMapInit reads the intent extra, which also defaults to -1.
     */
    private var sectionGuid: Long = -1
    /**
     * Created without a looper argument, so it uses the looper of the thread constructing the
     * activity, and the refresh runnable runs there.
     */
    private val handler: Handler = Handler()
    /**
     * Rebuilt on each successful result and cleared together with map.clear(), so it only holds
     * markers currently on the map.
     */
    private val markerMap = mutableMapOf<Marker, Item>()

    fun getActivityLayout() = R.layout.activity_map

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, getActivityLayout())
        actionBar.setTitle(R.string.activity_map_title)
        actionBar.setAction1Text("Obnovit")
        actionBar.enableAction1Text(true)

        val switcher = findViewById<View>(R.id.mapSwitcher)
        // The map-type switcher is shown only when handleGooglePlayServices returns true.
        if (AppUtils.handleGooglePlayServices(this)) {
            switcher.visibility = View.VISIBLE
            switcher.setOnClickListener(this)
        } else {
            switcher.visibility = View.GONE
        }

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // All map setup, reading of intent extras and the start of refreshing wait for this
        // callback.
        mapFragment.getExtendedMapAsync { googleMap ->
            map = googleMap
            var availability = GoogleApiAvailability.getInstance()
            afterMapInit(availability, savedInstanceState)
        }
    }

    fun afterMapInit(googleApiAvailability: GoogleApiAvailability, savedInstanceState: Bundle?) {
        if (!::map.isInitialized) {
            googleApiAvailability.getErrorDialog(this, 7, 0).show()
            return
        }
        val settings = map.uiSettings
        settings.isZoomControlsEnabled = true
        map.setOnInfoWindowClickListener(this)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.isMyLocationEnabled = true
        } else {
            // Request code 1 is the one handled in onRequestPermissionsResult, which enables the
            // location layer once permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }

        map.moveCamera(getDefaultMapPosition())

        if (resources.getBoolean(R.bool.traffic_enabled)) {
            map.isTrafficEnabled = true
        }
        // Restores the type saved in onSaveInstanceState, falling back to MAP_TYPE_NORMAL when
        // nothing was saved.
        map.mapType = B.getInt(savedInstanceState, "mapType", GoogleMap.MAP_TYPE_NORMAL)

        sectionGuid = B.getLong(intent, PARAM_GUID, -1)
        busPositionsUrl = B.getString(intent, PARAM_URL)
        // Must follow reading the extras, because the first refresh is posted without delay and
        // uses busPositionsUrl and sectionGuid.
        setupRefreshing()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::map.isInitialized) {
            outState.putInt("mapType", map.mapType)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.mapSwitcher) {
            changeMap()
        }
    }

    private fun changeMap() {
        val mapType = map.mapType
        // Cycles NORMAL → SATELLITE → TERRAIN → NORMAL; any other type, such as hybrid, also goes
        // back to NORMAL.
        map.mapType = when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> GoogleMap.MAP_TYPE_SATELLITE
            GoogleMap.MAP_TYPE_SATELLITE -> GoogleMap.MAP_TYPE_TERRAIN
            else -> GoogleMap.MAP_TYPE_NORMAL
        }
    }

    fun getDefaultMapPosition(): CameraUpdate {
        val defaultZoom = resources.getInteger(R.integer.default_zoom)
        // toFloat throws NumberFormatException if the resource is not numeric; latitude is passed
        // first to LatLng even though longitude is read first.
        val defaultLongitude = getString(R.string.default_longitude).toFloat()
        val defaultLatitude = getString(R.string.default_latitude).toFloat()
        return CameraUpdateFactory.newLatLngZoom(LatLng(defaultLatitude.toDouble(), defaultLongitude.toDouble()), defaultZoom.toFloat())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val actionResult = ActionActivity.onActionResult(REQ_CODE_BUS_POSITIONS, requestCode, resultCode, data)
        // Markers are redrawn only for a non-null result that reports SUCCESS and only once the
        // map exists; other results leave the current markers in place.
        if (actionResult != null && actionResult.`is`("SUCCESS") && ::map.isInitialized) {
            map.clear()
            val bounds = mutableListOf<LatLng>()
            val items = cz.jalmevel.cityguide.util.DB.loadBusDepartItems(sectionGuid)
            markerMap.clear()
            for (item in items) {
                addMarker(item)
                // The !! calls throw if a loaded item has no coordinates, so every item from DB
                // must carry both.
                bounds.add(LatLng(item.latitude!!.toDouble(), item.longitude!!.toDouble()))
            }
            // Deleted only after the markers and bounds have been built from them.
            cz.jalmevel.cityguide.util.DB.removeAllItems(items)
            // With no items, the map stays cleared and a toast is shown instead of moving the
            // camera.
            if (bounds.isNotEmpty()) {
                resetCameraBounds(bounds)
            } else {
                Toasts.showShortToast("Žádná z linek není na trase.")
            }
        }
    }

    private fun addMarker(item: Item) {
        // the alert icon is drawn without a tint
        val markerColorRes = if (item.iconId == 8999) 0 else when (item.iconId) {
            9000 -> R.color.busGray
            9001 -> R.color.busYellow
            9002 -> R.color.busRed
            9003 -> R.color.busBlue
            else -> R.color.transparent
        }
        val markerIconBg = if (item.iconId == 8999) R.drawable.ic_map_alert else R.drawable.ic_map_marker
        val icon = VectorUtils.getMarkerFromVectorRes(this,
                markerIconBg,
                markerColorRes)
        val markerOptions: MarkerOptions = MarkerOptions()
                .position(LatLng(item.latitude!!.toDouble(), item.longitude!!.toDouble()))
                .icon(icon)
                .title(item.title)
                .snippet(item.text)
        val marker: Marker = map.addMarker(markerOptions)
        // Google Maps shows one info window at a time, so after the loop only the last added
        // marker's window stays open.
        marker.showInfoWindow()
        markerMap.put(marker, item)
    }

    private fun importBusDepartures() {
        // When offline, the user gets a toast and no request is started.
        if (NetworkUtils.isOffline(this)) {
            Toasts.showLongToast("Nepodařilo se načíst informace o pozicích spojů. Zkontrolujte připojení k Internetu a zkuste to znovu.")
        } else {
            val url = getString(R.string.bus_location_url)
            // With an empty URL from the intent, neither the timer nor the refresh action does
            // anything.
            if (busPositionsUrl.isNotEmpty()) {
                ActionActivity.show(this,
                        REQ_CODE_BUS_POSITIONS,
                        url,
                        createParamsDeparts(busPositionsUrl),
                        ActionResult.createHandler().replaceMessage("CONFLICT", "Nepodařilo se načíst informace o pozicích spojů."))
            }
        }
    }

    private fun createParamsDeparts(url: String): Parameters {
        // Each value returned for a key becomes its own parameter under that same key, so two icon
        // values give two "icons[]" entries after sectionGuid; a null list adds nothing.
        val icons = ParamUtils.getAsMutableList("cityguide://bus_positions?", "icons[]", url)
        val buses = ParamUtils.getAsMutableList("cityguide://bus_positions?", "buses[]", url)
        val parameters = Parameters()
        parameters.add(Parameter("sectionGuid", sectionGuid))
        if (icons != null) {
            for (icon in icons) { parameters.add(Parameter("icons[]", icon)) }
        }
        if (buses != null) {
            for (bus in buses) { parameters.add(Parameter("buses[]", bus)) }
        }
        return parameters
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        isResumed = false
        super.onPause()
    }

    override fun onDestroy() {
        // Without this, the self-reposting runnable would keep running and holding the activity
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun setupRefreshing(repeatSec: Long = REFRESH_INTERVAL) {
        val newRunnable = object : Runnable {
            override fun run() {
                if (isResumed) {
                    importBusDepartures()
                }
                // The runnable reposts itself every repeatSec milliseconds until the activity is
                // destroyed; only the import is skipped while paused.
                handler.postDelayed(this, repeatSec)
            }
        }
        // The first run is posted without delay; later runs follow every repeatSec.
        handler.post(newRunnable)
    }

    override fun onInfoWindowClick(marker: Marker?) {
        if (marker == null) return
        val item = markerMap[marker]
        // A marker missing from markerMap, or an item with a null or blank URL, opens nothing.
        if (item != null && item.url != null && !item.url!!.isBlank()) {
            startActivity(Intents.browseURL(item.url, true))
        }
    }

    override fun onActionClicked(v: View?) {
        super.onActionClicked(v)
        // The refresh action triggers the same import as the timer, without waiting for the next
        // interval.
        importBusDepartures()
    }

    fun resetCameraBounds(points: List<LatLng>) {
        if (::map.isInitialized) {
            val builder = LatLngBounds.Builder()
            points.forEach { builder.include(it) }
            map.setOnCameraChangeListener(null)
            // The padding is 52dp converted to pixels.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), ScreenUtils.convertDpToPixel(52f).toInt()))
            // A single point gives zero-size bounds, so after centering there the zoom is set to a
            // fixed 15.
            if (points.size == 1) {
                map.moveCamera(CameraUpdateFactory.zoomTo(15.0f))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty grantResults array, which can come from a cancelled request, is treated
                // as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (::map.isInitialized) {
                        map.isMyLocationEnabled = true
                    }
                }
                return
            }
        }
    }

    companion object {
        @JvmStatic
        fun intent(context: Context, section: Section): Intent {
            // Puts in the two extras that afterMapInit reads back under the same keys.
            val intent = Intents.intent(context, R.string.activity_map2)
            intent.putExtra(PARAM_GUID, section.guid)
            intent.putExtra(PARAM_URL, section.url)
            return intent
        }
    }
}
