/*
 * Shows a section's items as tappable markers on a Mapbox map, split into five symbol layers
 * (basic, container, MHD, parking, closure) plus one line layer drawn from a GPX track.
 * newInstance packs the arguments, and onCreate copies them into MapViewModelNew. The view model's
 * LiveData observers call refreshSymbolSources, which turns items into GeoJSON features, registers
 * one marker image per item and pushes the features into each layer's source. featureCollections
 * holds the current features per layer, and selection code changes their PROPERTY_SELECTED flag in
 * place. Switching style drops sources, so onStyleLoaded rebuilds them; a tap selects a marker,
 * opens its detail in a bottom sheet and eases the camera there.
 */
package cz.jalmevel.cityguide.fragment

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.concat
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.eq
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.get
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.literal
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.switchCase
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.animation.CameraAnimationsLifecycleListener
import com.mapbox.maps.plugin.animation.CameraAnimatorType
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.camera
import com.mapbox.maps.plugin.gestures.gestures

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.Bitmaps
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.viewModel.ITEMS_MHD
import cz.jalmevel.cityguide.viewModel.ITEMS_OTHER
import cz.jalmevel.cityguide.viewModel.ITEMS_PARKING
import cz.jalmevel.cityguide.viewModel.MapViewModelNew
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible

/**
 * The view model gets this fragment as its refresh icon delegate in onCreate, so it can drive the
 * refresh icon animation through startAnimation and stopAnimation.
 */
open class SectionMapFragment : MapBoxMapFragment(), refresIconDelegate {
    companion object {
        /**
         * Bundle keys written by newInstance and read back in onCreate, onCreateOptionsMenu,
         * prepareNavigation and refreshParkingData.
         */
        const val ITEM_GUIDS = "ITEM_GUIDS"
        const val SECTION_GUID = "SECTION_GUID"
        const val SECTION_COLOR = "SECTION_COLOR"
        const val ZOOM_TO_MY_LOCATION = "ZOOM_TO_MY_LOCATION"
        const val SECTION_TITLE = "SECTION_TITLE"
        const val MAP_TYPE = "MAP_TYPE"
        const val SHOW_REFRESH_BUTTON = "SHOW_REFRESH_BUTTON"
        const val PATH = "PATH"
        const val MHD_URL = "MHD_URL"
        const val PARKING_URL = "PARKING_URL"
        const val CLOSURE_URL = "CLOSURE_URL"
        const val CUSTOM_URL = "CUSTOM_URL"

        /**
         * Builds the fragment with every argument stored in a Bundle, so the values survive
         * fragment re-creation. Null optional arguments are left out of the Bundle, and readers
         * treat a missing key as absent.
         */
        fun newInstance(
            items: ArrayList<ItemFull>? = null,
            itemGuids: ArrayList<Long>? = null,
            sectionGuid: Long? = null,
            sectionTitle: String,
            sectionColor: Int?,
            path: String? = null,
            mhdUrl: String? = null,
            parkingUrl: String? = null,
            closureUrl: String? = null,
            customUrl: String? = null,
            showRefreshButton: Boolean = false,
            zoomToMyLocation: Boolean = false,
            type: MapType? = MapType.FREE_SPACES
        ): SectionMapFragment {
            val fragment = SectionMapFragment()
            val bundle = Bundle()
            // When no section colour is given, the theme's primaryEtColor is stored, so
            // SECTION_COLOR is always present.
            bundle.putInt(
                SECTION_COLOR, sectionColor ?: appContext.getThemeColor(R.attr.primaryEtColor)
            )
            // itemGuids takes precedence. items is reduced to its guids only, so both inputs end
            // up as the same long array, and with neither input the key is absent.
            if (itemGuids != null) {
                bundle.putLongArray(ITEM_GUIDS, itemGuids.toLongArray())
            } else if (items != null) {
                val arrayList = arrayListOf<Long>()
                items.forEach {
                    arrayList.add(it.guid)
                }
                bundle.putLongArray(ITEM_GUIDS, arrayList.toLongArray())
            }
            sectionGuid?.let { bundle.putLong(SECTION_GUID, sectionGuid) }
            path?.let { bundle.putString(PATH, path) }
            bundle.putString(SECTION_TITLE, sectionTitle)
            bundle.putBoolean(SHOW_REFRESH_BUTTON, showRefreshButton)
            mhdUrl?.let {
                bundle.putString(
                    MHD_URL, if (sectionGuid != null) "$it?guid=$sectionGuid" else it
                )
            }
            parkingUrl?.let { bundle.putString(PARKING_URL, it) }
            closureUrl?.let { bundle.putString(CLOSURE_URL, it) }
            bundle.putBoolean(ZOOM_TO_MY_LOCATION, zoomToMyLocation)
            customUrl?.let { bundle.putString(CUSTOM_URL, it) }
            // Passing type = null leaves MAP_TYPE out, so onCreate keeps mapType at its
            // FREE_SPACES default.
            type?.let { bundle.putParcelable(MAP_TYPE, it) }

            fragment.arguments = bundle
            return fragment
        }

        /**
         * Decides whether parking markers show free spots or occupied spots. It is Parcelable so
         * it can be stored in the arguments Bundle.
         */
        enum class MapType(val type: String) : Parcelable {
            FREE_SPACES("free"), OCCUPIED("occupied");

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Only the constant name is written. createFromParcel turns it back into the enum
                // with valueOf, so the two must stay symmetric.
                parcel.writeString(name)
            }

            companion object CREATOR : Parcelable.Creator<MapType> {
                override fun createFromParcel(parcel: Parcel): MapType {
                    return valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<MapType?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Map type for parking icons (etc.) Defaults to FREE_SPACES
    var mapType = MapType.FREE_SPACES

    // Refresh button animation
    private val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    /**
     * Feature property keys. The symbol layer expressions read PROPERTY_GUID to build the icon
     * name and PROPERTY_SELECTED to pick the icon size, so features and layers must use the same
     * strings.
     */
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    val PROPERTY_GUID = "PROPERTY_GUID"
    /**
     * Base layer names. They key featureCollections and derive source ids, layer ids and marker
     * image prefixes through the helpers at the end of the class.
     */
    private val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"
    private val SYMBOL_CONTAINER_LAYER = "SYMBOL_CONTAINER"
    private val SYMBOL_MHD_LAYER = "SYMBOL_MHD"
    private val SYMBOL_PARKING_LAYER = "SYMBOL_PARKING_LAYER"
    private val SYMBOL_CLOSURE_LAYER = "SYMBOL_CLOSURE_LAYER"
    private val LINE_LAYER = "LINE_LAYER"

    /**
     * Last built features per layer name. They outlive style reloads, so recreated sources get the
     * same data back, and the selection flags are set directly on these features.
     */
    private val featureCollections = hashMapOf<String, FeatureCollection>()
    /**
     * Container marker bitmaps keyed by the raw container attribute text, so items with identical
     * text share one bitmap.
     */
    private val cashedMarkers = HashMap<String, Bitmap>()
    /**
     * Guid of the single selected item, or null. updateLayer uses it to keep the selected flag
     * when features are rebuilt.
     */
    private var selectedFeatureGuid: Long? = null
    /**
     * styleReady is set once any style has loaded. initialAutoZoomDone makes the first
     * fit-to-markers zoom run at most once per fragment instance.
     */
    private var styleReady = false
    private var initialAutoZoomDone = false
    /**
     * True when a closure or custom URL was given. All ITEMS_OTHER items are then drawn on the
     * closure layer instead of the basic and container layers.
     */
    private var useClosureLayer = false
    private var linePoints: List<Point> = emptyList()

    /**
     * Index into C.mapboxStylesToSwitch of the style last chosen with the change-map button.
     */
    private var currentStyleIndex = 0
    var lastZoom: Double? = null
    /**
     * Starts at the configured default location and is overwritten with the coordinates of the
     * last item processed in updateLayer. zoomToBounds uses it when no feature has a point
     * geometry.
     */
    var lastMarker: Point =
        Point.fromLngLat(RC.general.defaultLocation.lon, RC.general.defaultLocation.lat)
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * The view model is scoped to this fragment, so its LiveData values are lost with the
     * fragment.
     */
    val mapViewModelNew: MapViewModelNew by lazy {
        ViewModelProvider(this).get(MapViewModelNew::class.java)
    }
    override var fullControlDisabled: Boolean = false

    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The refresh item is added only when a refresh drawable exists and SHOW_REFRESH_BUTTON
        // was set.
        if (animator.refreshDrawable != null && arguments?.getBoolean(SHOW_REFRESH_BUTTON) == true) {
            createMenuItem(
                appContext.getString(R.string.refresh),
                animator.refreshDrawable
            ) {
                refreshRefreshableData()
            }
        }
        (parentFragment ?: this).let {
            mapViewModelNew?.filters?.observe(it as LifecycleOwner) { filters ->
                appContext?.let { context ->
                    context.getETDrawable(
                        R.drawable.filter_outline,
                        appContext.getETColor(R.color.black)
                    )?.let { filterDrawable ->
                        clearMenu()
                        if (filters.isNotEmpty()) createMenuItem(
                            appContext.getString(R.string.refresh),
                            filterDrawable
                        ) {
                            showFilterDialog()
                        }

                        if (animator.refreshDrawable != null && arguments?.getBoolean(
                                SHOW_REFRESH_BUTTON
                            ) == true
                        ) {
                            createMenuItem(
                                appContext.getString(R.string.refresh),
                                animator.refreshDrawable
                            ) {
                                refreshRefreshableData()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // The activity toolbar is configured and then hidden, and the fragment's own toolbar
        // inside R.id.toolbarCardView becomes the support action bar, so the menu items from
        // onCreateOptionsMenu appear there.
        if (activity is MainActivity) {
            activity.showToolbar(sectionColor, sectionTitle, true)
        }

        if (activity is MainActivity) activity.hideToolbar()
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener {
            activity.onBackPressed()
        }

        // Make sure custom toolbar is not visible if we initialized this without required arguments
        requireView().findViewById<CardView>(R.id.toolbarCardView)
            .visible((if (C.useOldMapComponent) arguments?.getString(MHD_URL) != null else true))

        // The support action bar is replaced on a cast to MainActivity, so this path expects to
        // run inside MainActivity.
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).apply {
            title = sectionTitle.trim()
            (activity as MainActivity).setSupportActionBar(this)
        }

        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model gets the delegate before any URL is posted, so refresh animations
        // triggered by those posts can reach this fragment.
        mapViewModelNew.setRefreshIconDelegate(this)

        arguments?.getLong(SECTION_GUID)?.let {
            mapViewModelNew.sectionGuid.postValue(it)
        }
        arguments?.getString(SECTION_TITLE)?.let {
            sectionTitle = it
        }
        // Guids are wrapped in an ArrayList before posting. postValue delivers on the main thread
        // later, so observers see these values after onCreate returns.
        if (arguments?.getLongArray(ITEM_GUIDS) != null) {
            mapViewModelNew.itemGuids.postValue(arguments?.getLongArray(ITEM_GUIDS)?.toList()
                ?.let { ArrayList(it) })
        }
        arguments?.getString(PATH)?.let {
            mapViewModelNew.gpxPath.postValue(it)
        }

        val closureUrl = arguments?.getString(CLOSURE_URL)
        val customUrl = arguments?.getString(CUSTOM_URL)
        // Either URL switches on closure mode. Blank strings count as absent for the flag but are
        // still posted below when non-null.
        useClosureLayer = !closureUrl.isNullOrBlank() || !customUrl.isNullOrBlank()
        closureUrl?.let { mapViewModelNew.closureUrl.postValue(it) }
        customUrl?.let { mapViewModelNew.customUrl.postValue(it) }

        // A blank MHD URL is dropped, so mhdUrl stays unset rather than holding an empty value.
        arguments?.getString(MHD_URL)?.let {
            it.ifBlank { null }?.let { url -> mapViewModelNew.mhdUrl.postValue(url) }
        }
        // Parking data is requested right away. At this point parkingItems has no value yet, so
        // the URL gets only the bare "?" suffix.
        if (arguments?.getString(PARKING_URL) != null) {
            refreshParkingData()
        }
        arguments?.getParcelable<MapType>(MAP_TYPE)?.let {
            mapType = it
        }
    }

    /**
     * Runs once the map view exists. Rotation and pitch are turned off, so the camera stays flat
     * and north-up. UI and observers are wired before the first style load, because onStyleLoaded
     * expects the bottom sheet and buttons to exist.
     */
    override fun onMapReady(savedInstanceState: Bundle?) {
        showLoading()
        mapView?.gestures?.rotateEnabled = false
        mapView?.gestures?.pitchEnabled = false
        setupBottomSheet()
        setupButtons()
        setupObservers()
        // The first configured switchable style is loaded, matching currentStyleIndex 0. The
        // street style is used when none is configured.
        loadStyle(C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street)
    }

    private fun loadStyle(style: EtMapboxStyle) {
        // Prefers the style's URI, then its inline style JSON. If both are null, it falls back to
        // the street style JSON, which must exist.
        mapboxMap?.loadStyleUri(style.uri ?: style.style ?: EtMapboxStyle.street.style!!) {
            onStyleLoaded(it)
        }
    }

    /**
     * Sources, layers and click handling are set up again on every style load, because switching
     * style drops runtime sources and layers; the exists checks keep repeated setup from adding
     * duplicates, and the click listener replaces the one added before.
     */
    private fun onStyleLoaded(style: Style) {
        // Marks the style as loaded, which maybeRunInitialAutoZoom requires.
        styleReady = true
        enableLocation()
        setupSymbolSources(style)
        setupSymbolLayers(style)
        setupLineSource(style)
        setupMapClicks()
        // Features are rebuilt from current view model data, because observers may have fired
        // before any source existed.
        refreshSymbolSources(true)
        refreshLineSources()
        maybeRunInitialAutoZoom()
        // The change-map button was disabled in setupButtons and is enabled only now, so a style
        // switch cannot start before a style has loaded.
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.isEnabled = true

        // Re-posts the remote data URLs, so observers reload the data for the new style.
        refreshRefreshableData()
    }

    /**
     * Creates one GeoJSON source per symbol layer, seeded with that layer's features kept from
     * before. An empty collection is stored first for any layer not seen yet, so
     * featureCollections always has an entry for all five layers.
     */
    private fun setupSymbolSources(style: Style) {
        listOf(
            SYMBOL_BASIC_LAYER,
            SYMBOL_CONTAINER_LAYER,
            SYMBOL_MHD_LAYER,
            SYMBOL_PARKING_LAYER,
            SYMBOL_CLOSURE_LAYER
        ).forEach { layer ->
            if (!featureCollections.containsKey(layer)) {
                featureCollections[layer] = FeatureCollection.fromFeatures(arrayListOf())
            }
            val sourceId = getSourceIdForLayer(layer)
            if (!style.styleSourceExists(sourceId)) {
                style.addSource(
                    geoJsonSource(sourceId) {
                        featureCollections[layer]?.let { featureCollection(it) }
                    }
                )
            }
        }

        if (!style.styleSourceExists(LINE_LAYER)) {
            style.addSource(
                geoJsonSource(getSourceIdForLayer(LINE_LAYER)) {}
            )
        }
    }

    private fun setupSymbolLayers(style: Style) {
        addSymbolLayer(style, SYMBOL_BASIC_LAYER)
        addSymbolLayer(style, SYMBOL_CONTAINER_LAYER)
        addSymbolLayer(style, SYMBOL_MHD_LAYER)
        addSymbolLayer(style, SYMBOL_PARKING_LAYER)
        addSymbolLayer(style, SYMBOL_CLOSURE_LAYER)
    }

    /**
     * Adds one symbol layer that reads from the layer's own source. It is skipped when the layer
     * id already exists in the style.
     */
    private fun addSymbolLayer(style: Style, layerName: String) {
        val layerId = getLayerIdForLayer(layerName)
        if (!style.styleLayerExists(layerId)) {
            style.addLayer(
                symbolLayer(layerId, getSourceIdForLayer(layerName)) {
                    // The icon name is the layer prefix plus the feature guid: guid 42 on
                    // SYMBOL_MHD gives "MAP_MARKER_SYMBOL_MHD_42", the same name addMarkerImage
                    // registers in the getXxxFeature methods.
                    iconImage(concat(literal(getMapMarkerPrefixForLayer(layerName)), get(PROPERTY_GUID)))
                    iconAllowOverlap(true)
                    iconAnchor(IconAnchor.BOTTOM)
                    // Selected markers are drawn at 1.5 times normal size. A missing or false
                    // PROPERTY_SELECTED gives 1.0.
                    iconSize(
                        switchCase(
                            eq(get(PROPERTY_SELECTED), literal(true)),
                            literal(1.5),
                            literal(1.0)
                        )
                    )
                }
            )
        }
    }

    /**
     * Adds the line layer for the GPX path. refreshLineSources later sets its geometry and its
     * visibility.
     */
    private fun setupLineSource(style: Style) {
        val layerId = getLayerIdForLayer(LINE_LAYER)
        if (!style.styleLayerExists(layerId)) {
            style.addLayer(
                lineLayer(layerId, getSourceIdForLayer(LINE_LAYER)) {}
            )
        }
    }

    /**
     * The bottom sheet hosts the detail fragment. When the user hides it, the selection is
     * cleared, the navigation button is hidden and the sources are re-pushed without rebuilding,
     * so the enlarged icon shrinks back.
     */
    private fun setupBottomSheet() {
        bottomSheetBehavior =
            BottomSheetBehavior.from(requireView().findViewById(R.id.bottomSheetFrameLayout))
        bottomSheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    deselectAll()
                    requireView().findViewById<FloatingActionButton>(R.id.navigationButton)
                        .visible(false)
                    refreshSymbolSources(false)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * The navigation button starts external navigation to the selected item, using its coordinates
     * and the section title as the place name.
     */
    private fun setupButtons() {
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).apply {
            this.setOnClickListener {
                getSelectedItem()?.let { selectedItem ->
                    navigateFromHeretoB(
                        requireActivity(),
                        latitude = selectedItem.latitude!!.toDouble(),
                        longtitude = selectedItem.longitude!!.toDouble(),
                        locationName = sectionTitle
                    )
                }
            }
        }

        // Each tap moves to the next configured style and wraps around: with 3 styles the index
        // goes 0, 1, 2, 0. Taps do nothing when no styles are configured.
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.apply {
            isEnabled = false
            visible(true)
            setOnClickListener {
                val styles = C.mapboxStylesToSwitch
                if (styles.isEmpty()) return@setOnClickListener
                currentStyleIndex = (currentStyleIndex + 1) % styles.size
                loadStyle(styles[currentStyleIndex])
            }
        }
    }

    /**
     * Each data stream only triggers a rebuild of the sources or of the line. The data itself is
     * always read back from the view model inside the refresh methods.
     */
    private fun setupObservers() {
        showLoading()
        mapViewModelNew.filters.observe(viewLifecycleOwner) {
            // A filter change marks every zoom flag true again, then rebuilds the features for the
            // filtered set.
            mapViewModelNew.shouldZoomeMap.entries.forEach {
                mapViewModelNew.shouldZoomeMap[it.key] = true
            }
            refreshSymbolSources(true)
        }

        mapViewModelNew.filtredItems.observe(viewLifecycleOwner) {
            // The auto-zoom check is repeated here, because items can arrive before or after the
            // style loads and the zoom needs both.
            refreshSymbolSources(true)
            maybeRunInitialAutoZoom()
        }

        mapViewModelNew.parkingItems.observe(viewLifecycleOwner) {
            refreshSymbolSources(true)
        }
        mapViewModelNew.allItems.observe(viewLifecycleOwner) {
            refreshSymbolSources(true)
        }
        mapViewModelNew.gpxPath.observe(viewLifecycleOwner) {
            refreshLineSources()
        }
    }

    /**
     * Fits the camera to all markers once. It requires a loaded style, at least one zoom flag that
     * is true, and at least one non-empty feature collection. Otherwise it returns and waits to be
     * called again.
     */
    private fun maybeRunInitialAutoZoom() {
        if (initialAutoZoomDone || !styleReady) return
        if (mapViewModelNew.shouldZoomeMap.values.isEmpty()) return
        if (!mapViewModelNew.shouldZoomeMap.values.any { it } ||
            featureCollections.values.isEmpty() ||
            featureCollections.values.none { collection -> collection.features()?.isNotEmpty() == true }
        ) return

        zoomToBounds(true)
        // All flags are cleared after zooming, so the view model no longer asks for a zoom until
        // the flags are set true again, as the filters observer does.
        mapViewModelNew.shouldZoomeMap.keys.forEach {
            mapViewModelNew.shouldZoomeMap[it] = false
        }
        initialAutoZoomDone = true
    }

    /**
     * Camera bookkeeping for the first zoom. The loading indicator is hidden when the camera
     * animation ends, and a lone feature found by zoomToBounds is selected at that point.
     */
    private var hideLoadingAfterCamera = false
    private var cameraAnimationListener: CameraAnimationsLifecycleListener? = null
    private var pendingSingleSelection: Feature? = null

    /**
     * The replace call installs one map click listener. Running this on every style load does not
     * stack handlers.
     */
    private fun setupMapClicks() {
        replaceMapClickListener { point ->
            onMapClick(point)
        }
    }

    /**
     * Converts the tapped coordinate to screen pixels and queries the five symbol layers at that
     * pixel. The line layer is not queried.
     */
    private fun onMapClick(point: Point): Boolean {
        val mapboxMap = mapboxMap ?: return false
        val screenPoint = mapboxMap.pixelForCoordinate(point) ?: return false
        val screenCoordinate = ScreenCoordinate(screenPoint.x, screenPoint.y)
        val queryOptions = RenderedQueryOptions(
            listOf(
                getLayerIdForLayer(SYMBOL_BASIC_LAYER),
                getLayerIdForLayer(SYMBOL_CONTAINER_LAYER),
                getLayerIdForLayer(SYMBOL_MHD_LAYER),
                getLayerIdForLayer(SYMBOL_PARKING_LAYER),
                getLayerIdForLayer(SYMBOL_CLOSURE_LAYER)
            ), null
        )
        // The query answers asynchronously. The first feature hit becomes the selection; a tap on
        // empty map clears the selection and closes the bottom sheet.
        mapboxMap.queryRenderedFeatures(
            RenderedQueryGeometry(screenCoordinate),
            queryOptions
        ) { expected ->
            val features = expected.value
            val selectedFeature = features?.firstOrNull()?.feature
            if (selectedFeature != null) {
                setSelected(selectedFeature)
            } else {
                deselectAll()
                hideBottomInfoWindow()
                refreshSymbolSources(false)
            }
        }
        // The click is always reported as consumed once the query has been started.
        return true
    }

    /**
     * Splits the filtered items into the five layers and updates each source. newData = true
     * rebuilds the features from the items; false only re-pushes the stored features, which
     * carries selection flags changed in place.
     */
    private fun refreshSymbolSources(newData: Boolean = false) {
        val data =
            mapViewModelNew.filtredItems.value ?: hashMapOf()

        val otherItems = data[ITEMS_OTHER] ?: listOf()
        // Items that are ItemFull and have a MAP_CONTAINER attribute go to the container layer,
        // and the rest to the basic layer.
        val (containers, others) = otherItems.partition { hasContainerAttribute(it) }

        // In closure mode the basic and container layers get nothing, and every ITEMS_OTHER item,
        // containers included, goes to the closure layer.
        val basicLayerItems = if (useClosureLayer) emptyList() else others
        val containerLayerItems = if (useClosureLayer) emptyList() else containers
        val closureLayerItems = if (!useClosureLayer) emptyList() else otherItems
        val parkingItems = data[ITEMS_PARKING] ?: listOf()
        val mhdItems = data[ITEMS_MHD] ?: listOf()

        // Sources can only be updated through the loaded style. Before a style loads the callback
        // is not reached, and onStyleLoaded repeats this refresh.
        mapboxMap?.getStyle { style ->
            updateLayer(style, SYMBOL_BASIC_LAYER, newData, basicLayerItems) {
                getBasicFeature(it)
            }
            updateLayer(style, SYMBOL_CONTAINER_LAYER, newData, containerLayerItems) {
                getContainerFeature(it)
            }
            updateLayer(style, SYMBOL_PARKING_LAYER, newData, parkingItems) {
                getParkingFeature(it)
            }
            updateLayer(style, SYMBOL_MHD_LAYER, newData, mhdItems) { getMhdFeature(it) }
            updateLayer(style, SYMBOL_CLOSURE_LAYER, newData, closureLayerItems) {
                getClosureFeature(it)
            }
        }
    }

    /**
     * Replaces one layer's feature collection when newData is set, then writes that collection
     * into the layer's GeoJSON source. The factory returns null for items without coordinates, and
     * those items are skipped.
     */
    private inline fun updateLayer(
        style: Style,
        layerName: String,
        newData: Boolean,
        items: List<Item>,
        factory: (Item) -> Feature?
    ) {
        val sourceId = getSourceIdForLayer(layerName)
        if (newData) {
            val list = arrayListOf<Feature>()
            items.forEach { item ->
                factory(item)?.let { feature ->
                    if (selectedFeatureGuid != null && selectedFeatureGuid == item.guid) {
                        feature.addBooleanProperty(PROPERTY_SELECTED, true)
                    }
                    list.add(feature)
                }
                // Runs for every item with coordinates, so lastMarker ends at the last such item
                // of the last layer updated.
                lets(item.longitude, item.latitude) { longitude, latitude ->
                    lastMarker = Point.fromLngLat(longitude.toDouble(), latitude.toDouble())
                }
            }
            featureCollections[layerName] = FeatureCollection.fromFeatures(list)
        }
        // Update the source with the current features of the layer.
        featureCollections[layerName]?.let {
            style.getSourceAs<GeoJsonSource>(sourceId)?.featureCollection(it)
        }
    }

    /**
     * Only ItemFull carries attributes. Any other Item is treated as a plain marker.
     */
    private fun hasContainerAttribute(item: Item): Boolean {
        val itemFull = item as? ItemFull ?: return false
        return itemFull.attributes?.any { it.type == AttributeType.MAP_CONTAINER.value } == true
    }

    /**
     * Uses the first trek that has segments, and only that trek's first segment. A missing or
     * unreadable path gives an empty list.
     */
    private fun refreshLineSources() {
        linePoints =
            PreparatorUtils.getGpxFile(mapViewModelNew.gpxPath.value)
                ?.treks?.firstOrNull { !it.trekSegments.isNullOrEmpty() }
                ?.trekSegments?.firstOrNull()
                ?.trekPoints?.map { trackPoint ->
                Point.fromLngLat(trackPoint.longitude!!, trackPoint.latitude!!)
            } ?: emptyList()

        mapboxMap?.getStyle { style ->
            val sourceId = getSourceIdForLayer(LINE_LAYER)
            style.getSourceAs<GeoJsonSource>(sourceId)?.geometry(
                LineString.fromLngLats(
                    linePoints
                )
            )
            // The line layer is hidden when there are no points, so an empty LineString is never
            // shown.
            style.getLayer(getLayerIdForLayer(LINE_LAYER))
                ?.visibility(if (linePoints.isEmpty()) Visibility.NONE else Visibility.VISIBLE)
        }
    }

    /**
     * Builds a point feature holding only the guid and registers the item's basic marker image
     * under the basic layer's icon name. An item without longitude or latitude gives null, but its
     * image is still registered.
     */
    private fun getBasicFeature(item: Item): Feature? {
        val properties = JsonObject()
        var feature: Feature? = null
        lets(item.longitude, item.latitude) { longitude, latitude ->
            properties.addProperty(PROPERTY_GUID, item.guid)
            feature = Feature.fromGeometry(
                Point.fromLngLat(longitude.toDouble(), latitude.toDouble()),
                properties
            )
        }
        val bitmap = getBasicMarkerBitmap(item)
        bitmap?.let {
            addMarkerImage(getMapMarkerPrefixForLayer(SYMBOL_BASIC_LAYER) + item.guid, bitmap)
        }
        return feature
    }

    private fun getContainerFeature(item: Item): Feature? {
        val properties = JsonObject()
        var feature: Feature? = null
        lets(item.longitude, item.latitude) { longitude, latitude ->
            properties.addProperty(PROPERTY_GUID, item.guid)
            feature = Feature.fromGeometry(
                Point.fromLngLat(longitude.toDouble(), latitude.toDouble()),
                properties
            )
        }
        val bitmap = getContainerMarkerBitmap(item)
        bitmap?.let {
            addMarkerImage(getMapMarkerPrefixForLayer(SYMBOL_CONTAINER_LAYER) + item.guid, bitmap)
        }
        return feature
    }

    /**
     * Builds a parking feature. The icon label comes from the PARKING_FREE_SPOTS attribute, and a
     * PARKING_ZTP value of "1" adds the disabled icon.
     */
    private fun getParkingFeature(item: Item): Feature? {
        val properties = JsonObject()
        var feature: Feature? = null
        val isDisabled = (item as? ItemFull)?.attributes?.firstOrNull {
            it.type == AttributeType.PARKING_ZTP.value
        }?.value == "1"
        lets(item.longitude, item.latitude) { longitude, latitude ->
            properties.addProperty(PROPERTY_GUID, item.guid)
            feature = Feature.fromGeometry(
                Point.fromLngLat(longitude.toDouble(), latitude.toDouble()),
                properties
            )
        }

        // The attribute is read as "free/total". Both parts must be integers for the toInt calls
        // below.
        val freeSpots = (item as? ItemFull)?.attributes?.firstOrNull {
            it.type == AttributeType.PARKING_FREE_SPOTS.value
        }?.value?.split("/")
        if (freeSpots != null && freeSpots.size == 2) {
            // For "3/10", FREE_SPACES shows "3" and OCCUPIED shows "7" (10 - 3). The pin uses the
            // free colour whenever the free count is above 0, in either mode.
            val bitmap = getParkingMarkerBitmap(
                if (mapType == MapType.FREE_SPACES) freeSpots[0] else (freeSpots[1].toInt() - freeSpots[0].toInt()).toString(),
                freeSpots[0].toInt() > 0,
                isDisabled
            )
            bitmap?.let {
                addMarkerImage(getMapMarkerPrefixForLayer(SYMBOL_PARKING_LAYER) + item.guid, bitmap)
            }
        } else {
            // Without a valid "free/total" value the label is empty and isFree is null.
            // getParkingMarkerBitmap then draws "P" or "?" in the neutral pin colour.
            getParkingMarkerBitmap("", null, isDisabled)?.let {
                addMarkerImage(getMapMarkerPrefixForLayer(SYMBOL_PARKING_LAYER) + item.guid, it)
            }
        }
        return feature
    }

    private fun getMhdFeature(item: Item): Feature? {
        val properties = JsonObject()
        var feature: Feature? = null
        lets(item.longitude, item.latitude) { longitude, latitude ->
            properties.addProperty(PROPERTY_GUID, item.guid)
            feature = Feature.fromGeometry(
                Point.fromLngLat(longitude.toDouble(), latitude.toDouble()),
                properties
            )
        }
        val bitmap = getMhdMarkerBitmap(item)
        bitmap?.let {
            addMarkerImage(getMapMarkerPrefixForLayer(SYMBOL_MHD_LAYER) + item.guid, bitmap)
        }
        return feature
    }

    private fun getClosureFeature(item: Item): Feature? {
        val properties = JsonObject()
        var feature: Feature? = null
        lets(item.longitude, item.latitude) { longitude, latitude ->
            properties.addProperty(PROPERTY_GUID, item.guid)
            feature = Feature.fromGeometry(
                Point.fromLngLat(longitude.toDouble(), latitude.toDouble()),
                properties
            )
        }

        // Closure items reuse the basic marker bitmap, registered under the closure layer's
        // prefix.
        val bitmap = getBasicMarkerBitmap(item)
        bitmap?.let {
            addMarkerImage(getMapMarkerPrefixForLayer(SYMBOL_CLOSURE_LAYER) + item.guid, bitmap)
        }
        return feature
    }

    /**
     * Registers a bitmap as a style image under the given name, removing any existing image with
     * that name first so an updated bitmap takes its place.
     */
    private fun addMarkerImage(image: String, icon: Bitmap) {
        mapboxMap?.getStyle()?.let { style ->
            if (style.getStyleImage(image) != null) {
                style.removeStyleImage(image)
            }
            style.addImage(image, icon)
        }
    }

    /**
     * Makes a feature the only selection. It opens its detail sheet, flags it selected, moves the
     * camera to it at the current zoom and re-pushes the sources so the enlarged icon shows.
     */
    private fun setSelected(feature: Feature, withAnimation: Boolean = true) {
        // A manual selection cancels any pending automatic single-feature selection from
        // zoomToBounds.
        pendingSingleSelection = null
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)
        // Only point features move the camera. Without a point geometry the method returns here,
        // before the sources are re-pushed.
        val position = feature.geometry() as? Point ?: return
        if (withAnimation) {
            animateCameraToPosition(position, mapboxMap?.cameraState?.zoom)
        } else {
            setCameraPosition(position, mapboxMap?.cameraState?.zoom)
        }
        refreshSymbolSources(false)
    }

    /**
     * Flags every stored feature whose guid equals the tapped feature's guid. It matches across
     * all layers, so an item present in two layers is enlarged in both.
     */
    private fun selectFeature(feature: Feature) {
        featureCollections.values.forEach {
            it.features()?.forEach {
                if (it.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                    it.properties()?.addProperty(PROPERTY_SELECTED, true)
                    selectedFeatureGuid = it.getNumberProperty(PROPERTY_GUID).toLong()
                }
            }
        }
    }

    /**
     * Clears the flag on every stored feature, but only in memory. A later refreshSymbolSources
     * call pushes the change to the map.
     */
    private fun deselectAll() {
        selectedFeatureGuid = null
        featureCollections.values.forEach {
            it.features()?.forEach {
                it.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    /**
     * Searches all layers for the feature whose guid equals selectedFeatureGuid. The first match
     * is returned, and null when nothing is selected or nothing matches.
     */
    fun getSelectedFeature(): Feature? {
        featureCollections.values.forEach {
            it.features()?.forEach {
                if (selectedFeatureGuid == it.getNumberProperty(PROPERTY_GUID).toLong()) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Looks the selected guid up in the filtered items. An item filtered out after being selected
     * is no longer found.
     */
    fun getSelectedItem(): Item? {
        mapViewModelNew.filtredItems.value?.values?.forEach {
            it.forEach {
                if (selectedFeatureGuid == it.guid) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Finds the item for the feature's guid in the filtered items and shows its detail fragment in
     * the bottom sheet. When no item matches, the sheet is hidden instead.
     */
    private fun showBottomInfoWindow(feature: Feature) {
        val guid = feature.getNumberProperty(PROPERTY_GUID)?.toLong()
        var detailFragment: DetailFragment? = null
        // The three item groups currently build the same fragment. When a guid appears in several
        // groups, the last match wins.
        mapViewModelNew.filtredItems.value?.keys?.forEach { key ->
            mapViewModelNew.filtredItems.value?.get(key)?.forEach {
                if (guid == it.guid) {
                    // Check if we need to get parkings / mhd fragment
                    when (key) {
                        ITEMS_OTHER -> detailFragment = getDetailFragment(it as? ItemFull)
                        ITEMS_PARKING -> detailFragment = getDetailFragment(it as? ItemFull)
                        ITEMS_MHD -> detailFragment = getDetailFragment(it as? ItemFull)
                    }
                }
            }
        }

        detailFragment?.let {
            requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout).visible(true)
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)

            // The sheet is sized to the map height minus 90 dp, or to match its parent before the
            // map view exists.
            requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout).apply {
                layoutParams = layoutParams.apply {
                    this.height =
                        mapView?.let { mapView -> mapView.height - 90.getDp() }
                            ?: ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            // A hidden sheet is opened collapsed. A sheet that is already open keeps its state and
            // only swaps its content.
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            // The detail fragment replaces the previous one in the info window container and is
            // added to the child back stack.
            childFragmentManager.beginTransaction()
                .replace(R.id.infoWindowFrameLayout, it)
                .addToBackStack(null)
                .commit()
        } ?: run {
            hideBottomInfoWindow()
        }
    }

    open fun getDetailFragment(item: ItemFull?): DetailFragment {
        return DetailFragment.newInstance(item = item, fromMap = true)
    }

    /**
     * Removes the detail fragments, hides the navigation button and hides the sheet. Hiding the
     * sheet fires the callback from setupBottomSheet, which also clears the selection.
     */
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Removes every child fragment, not only the info window content, each in its own transaction
     * that is allowed to run after state is saved.
     */
    private fun removeFragmentsFromBottomInfoWindow() {
        val list = childFragmentManager.fragments
        list.forEach {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    /**
     * Fits the camera to every point feature with 100 px padding and a 1 s ease. With trackLoading
     * the loading indicator is hidden when the animation ends, and a lone feature is selected at
     * that point.
     */
    private fun zoomToBounds(trackLoading: Boolean = false) {
        var count = 0
        var singleFeature: Feature? = null
        val points = arrayListOf<Point>()
        featureCollections.values.forEach {
            it.features()?.forEach {
                (it.geometry() as? Point)?.let { point ->
                    points.add(point)
                }
                // count includes features whose geometry is not a point. It decides whether
                // exactly one feature exists to select later.
                count++
                if (singleFeature == null) singleFeature = it
            }
        }
        if (trackLoading) {
            // A single feature, such as one item on the map, becomes the pending selection. Two or
            // more features leave nothing pending.
            pendingSingleSelection = if (count == 1) singleFeature else null
        }
        // With no point features the camera centres on lastMarker, the default location or the
        // last processed item.
        if (points.isEmpty()) {
            lastMarker?.let { points.add(it) }
        }
        val padding = EdgeInsets(100.0, 100.0, 100.0, 100.0)
        val cameraOptions = mapboxMap?.cameraForCoordinates(points, padding, null, null)
        cameraOptions?.let { options ->
            if (trackLoading) {
                prepareCameraAnimationListener()
            }
            val animationOptions = MapAnimationOptions.Builder().duration(1000).build()
            // When an animation was started, the listener finishes the work later. The code below
            // runs only when no camera options or no animation were produced, and then finishes
            // immediately.
            mapView?.camera?.easeTo(options, animationOptions)?.let {
                return
            }
        }
        if (trackLoading) {
            hideLoading()
            selectPendingSingleFeatureIfNeeded()
        }
    }

    /**
     * Sets the flag on every call, but registers the lifecycle listener only once. The listener
     * stays registered until onDestroyView.
     */
    private fun prepareCameraAnimationListener() {
        hideLoadingAfterCamera = true
        if (cameraAnimationListener != null) return
        cameraAnimationListener = object : CameraAnimationsLifecycleListener {
            override fun onAnimatorStarting(
                type: CameraAnimatorType,
                animator: ValueAnimator,
                ownerTag: String?
            ) {}

            override fun onAnimatorInterrupting(
                type: CameraAnimatorType,
                runningAnimator: ValueAnimator,
                runningAnimatorOwnerTag: String?,
                newAnimator: ValueAnimator,
                newAnimatorOwnerTag: String?
            ) {}

            // Both a normal end and a cancellation count as completion. An interrupted zoom still
            // hides the loading indicator.
            override fun onAnimatorEnding(
                type: CameraAnimatorType,
                animator: ValueAnimator,
                ownerTag: String?
            ) {
                onCameraAnimationCompleted()
            }

            override fun onAnimatorCancelling(
                type: CameraAnimatorType,
                animator: ValueAnimator,
                ownerTag: String?
            ) {
                onCameraAnimationCompleted()
            }
        }
        mapView?.camera?.addCameraAnimationsLifecycleListener(cameraAnimationListener!!)
    }

    /**
     * The flag makes sure hideLoading runs only for the animation that requested it, not for later
     * camera moves. A pending selection is still checked after any animation.
     */
    private fun onCameraAnimationCompleted() {
        if (hideLoadingAfterCamera) {
            hideLoadingAfterCamera = false
            hideLoading()
        }
        selectPendingSingleFeatureIfNeeded()
    }

    /**
     * A selection the user made in the meantime wins, and the pending one is discarded. Otherwise
     * the pending feature is selected without another camera animation.
     */
    private fun selectPendingSingleFeatureIfNeeded() {
        if (selectedFeatureGuid != null) {
            pendingSingleSelection = null
            return
        }
        pendingSingleSelection?.let {
            pendingSingleSelection = null
            setSelected(it, withAnimation = false)
        }
    }

    /**
     * Uses the item's colour string, parsed with Color.parseColor, or the theme's colorPrimary. It
     * returns null when the fragment has no activity.
     */
    private fun getBasicMarkerBitmap(item: Item) = activity?.let {
        MapUtils.getBasicMarkerBitmap(
            it,
            item,
            item.iconUrl,
            item.color?.let { colorCode -> Color.parseColor(colorCode) } ?: appContext.getThemeColor(
                R.attr.colorPrimary
            )
        )
    }

    /**
     * Draws a text pin for parking. isFree picks the free colour, the full colour or, for null,
     * the configured neutral pin colour. The disabled icon is added when isDisabled is true.
     */
    private fun getParkingMarkerBitmap(
        number: String, isFree: Boolean?, isDisabled: Boolean = true
    ): Bitmap? {
        val findDrawable = if (isDisabled) {
            appContext.getETDrawable(R.drawable.icon_disabled)
        } else {
            null
        }

        return activity?.let {
            when (isFree) {
                true -> MapUtils.getStringBitmap(
                    it, number, appContext.getThemeColor(R.attr.freeParkingColor),
                    infoIconDrawable = findDrawable
                )
                false -> MapUtils.getStringBitmap(
                    it, number, appContext.getThemeColor(R.attr.fullParkingColor),
                    infoIconDrawable = findDrawable
                )
                else -> MapUtils.getStringBitmap(
                    it, if (mapType == MapType.FREE_SPACES) "P" else "?",
                    ColorsUtils.colorFromRGB(RC_UI.colors.mapPinColor)
                        ?: appContext.getThemeColor(R.attr.gray),
                    infoIconDrawable = findDrawable
                )
            }
        }
    }

    /**
     * Without an icon URL the pin shows the item's title in a theme colour chosen by iconId, with
     * primaryEtColor for any other id. With an icon URL the colour comes from its tint query
     * parameter. It returns null when the fragment has no activity.
     */
    private fun getMhdMarkerBitmap(item: Item): Bitmap? = activity?.let { activity ->
         if (item.iconUrl.isNullOrBlank()) {
            // Line colour by public transport icon id
            (appContext.getThemeColor(
                when (item.iconId) {
                    9000 -> {
                        R.attr.gray_darker
                    }
                    9001 -> {
                        R.attr.busYellow
                    }
                    9002 -> {
                        R.attr.busRed
                    }
                    9003 -> {
                        R.attr.busBlue
                    }
                    else -> {
                        R.attr.primaryEtColor
                    }
                }
            ))
                .let {
                    MapUtils.getStringBitmap(
                        activity,
                        item.title ?: "",
                        it
                    )
                }
        } else {
            val urlSanitizer = UrlQuerySanitizer()
            urlSanitizer.setAllowUnregisteredParamaters(true)
            urlSanitizer.parseUrl(item.iconUrl)
            // A tint longer than 7 characters has its last two characters moved to the front, and
            // "#" is added when missing: "11223344" becomes "#44112233", the alpha-first form
            // parseColor accepts.
            val color = (urlSanitizer.getValue("tint")?.let {
                Color.parseColor("${if (!it.contains("#")) "#" else ""}${if (it.length > 7) it.takeLast(2) + it.dropLast(2) else it}")
            })
                ?: appContext.getThemeColor(R.attr.primaryEtColor)
            var bitmap = MapUtils.getStringBitmapFromColor(
                activity,
                item.title ?: "",
                color
            )
            // When the item has a BUS_DIRECTION attribute, a direction pointer is merged into the
            // pin, rotated by its value plus 90 degrees: "30" gives 120. A null value uses 70,
            // giving 160.
            extractAttrs(
                item as? ItemFull,
                AttributeType.BUS_DIRECTION
            )?.firstOrNull()?.let { attribute ->
                Bitmaps.mergePinDirection(
                    bitmap,
                    (attribute.value?.toFloat() ?: 70f) + 90f
                )?.let { bitmap = it }
            }
            bitmap
        }
    }


    /**
     * Expects an item that has a MAP_CONTAINER attribute, as the container partition in
     * refreshSymbolSources ensures, because first throws when none matches. The attribute text is
     * split on spaces, and the bitmap is cached under the full text.
     */
    private fun getContainerMarkerBitmap(item: Item): Bitmap? {
        val containerAttributesText = (item as? ItemFull)?.attributes?.first {
            it.type == AttributeType.MAP_CONTAINER.value
        }?.value
        val containerAttributes = containerAttributesText?.split(" ")
        return (containerAttributesText?.let { cashedMarkers[it] })
            ?: MapUtils.getContainerBitmap(containerAttributes ?: arrayListOf())?.also { bitmap ->
                lets(bitmap, containerAttributesText) { t, u ->
                    cashedMarkers.put(u, t)
                }
            }
    }

    /**
     * Marker image names, source ids and layer ids are all derived from the base layer name.
     * SYMBOL_MHD gives "SYMBOL_MHD_SOURCE_ID" and "SYMBOL_MHD_LAYER_ID".
     */
    private fun getMapMarkerPrefixForLayer(layerName: String): String = "MAP_MARKER_${layerName}_"

    private fun getSourceIdForLayer(layerName: String): String = layerName + "_SOURCE_ID"

    private fun getLayerIdForLayer(layerName: String): String = layerName + "_LAYER_ID"

    /**
     * Re-posts each URL that is already set, so its observers run again with the same value.
     * Parking goes through refreshParkingData instead, so its URL is rebuilt from the current
     * parking items.
     */
    fun refreshRefreshableData() {
        mapViewModelNew.closureUrl.value?.let {
            mapViewModelNew.closureUrl.postValue(it)
        }
        mapViewModelNew.customUrl.value?.let {
            mapViewModelNew.customUrl.postValue(it)
        }
        mapViewModelNew.mhdUrl.value?.let {
            mapViewModelNew.mhdUrl.postValue(it)
        }
        mapViewModelNew.parkingUrl.value?.let {
            refreshParkingData()
        }
    }

    /**
     * Appends one query pair per parking item that has a PARKING attribute: guid 5 with value 12
     * gives url + "?g[5]=12&". With no such items, only "?" is appended.
     */
    fun refreshParkingData() {
        arguments?.getString(PARKING_URL)?.let {
            var parkingSpaces = "?"
            mapViewModelNew.parkingItems.value?.forEach { item ->
                item as ItemFull
                item.attributes.firstOrNull {
                    it.type == AttributeType.PARKING.value
                }?.let {
                    parkingSpaces += "g[${item.guid}]=${it.value}&"
                }
            }
            mapViewModelNew.parkingUrl.postValue(it + parkingSpaces)
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps the camera zoom from the moment the fragment pauses.
        lastZoom = mapboxMap?.cameraState?.zoom
    }

    /**
     * Shows the filter dialog at most once. An existing dialog with the tag means it is already
     * showing, and the method returns.
     */
    fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialog_filter_mapboxmap")
        if (prev != null) return

        var dialogFragment: SectionMapFilterDialogFragment = SectionMapFilterDialogFragment()
        val lp = WindowManager.LayoutParams()
        dialogFragment.dialog?.window?.let { window ->
            lp.copyFrom(window.attributes)
            // Width is 60% of the screen width, and height wraps the content.
            lp.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialogFragment.dialog?.window?.attributes = lp
        dialogFragment.show(ft, "dialog_filter_mapboxmap")
    }

    /**
     * Unregisters the camera listener and clears the pending camera work, so a recreated view
     * starts without callbacks into the old one.
     */
    override fun onDestroyView() {
        cameraAnimationListener?.let {
            mapView?.camera?.removeCameraAnimationsLifecycleListener(it)
        }
        cameraAnimationListener = null
        pendingSingleSelection = null
        hideLoadingAfterCamera = false
        super.onDestroyView()
    }
}
