/*
 * Shows the view model's filtered items as markers on a Mapbox map. Tapping a marker opens its
 * detail fragment in a bottom sheet and reveals a button that routes to the item. onMapReady wires
 * the sheet, buttons and observers, then loads a style; each finished style load re-adds the
 * GeoJSON source and symbol layer, rebuilds features and fits the camera. featureCollections
 * caches the current features, and selectedFeatureGuid records the chosen item. Select and
 * deselect change the cached PROPERTY_SELECTED flags, and refreshSymbolSources pushes the cache
 * back to the map so the layer redraws marker sizes. The options menu and an add button are built
 * from the view model's filter and basic configurations when they arrive.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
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
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.gestures

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtColor
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible

/**
 * Acts as its own refresh-icon delegate: the loading observer calls startAnimation and
 * stopAnimation on this fragment.
 */
class MPItemsMapFragment : MapBoxMapFragment(), refresIconDelegate, MpItemsViewModelInterface {
    override var fullControlDisabled: Boolean = false

    /**
     * Scoped to this fragment through a factory that builds a plain MpItemsViewModel; lazy so the
     * first access, in onCreate, creates it.
     */
    override val mpItemsViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory { MpItemsViewModel() }).get(MpItemsViewModel::class.java)
    }

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Index into C.mapboxStylesToSwitch of the style on screen; it starts at 0, matching the first
     * entry onMapReady loads.
     */
    private var currentStyleIndex = 0
    var fab: FloatingActionButton? = null
    private var filterItem: MenuItem? = null
    /**
     * Id of the selected item, or null when none is selected. refreshSymbolSources uses it to
     * re-flag the item after features are rebuilt, and getSelectedItem uses it for navigation.
     */
    private var selectedFeatureGuid: Long? = null
    /**
     * Set after the first camera fit from the filteredItems observer; after that, only
     * shouldZoomeMap flags trigger another fit.
     */
    private var zoomed = false
    private val animator = EtAnimator(R.drawable.icon_refresh_anim_2)
    /**
     * Feature cache keyed by layer name; here only the SYMBOL_BASIC_LAYER key is read or written.
     */
    private val featureCollections = hashMapOf<String, FeatureCollection>()
    private val cashedMarkers = hashMapOf<String, Bitmap>()
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    internal val PROPERTY_GUID = "PROPERTY_GUID"
    private val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"
    private val SYMBOL_SOURCE_ID = SYMBOL_BASIC_LAYER + "_SOURCE_ID"
    private val SYMBOL_LAYER_ID = SYMBOL_BASIC_LAYER + "_LAYER_ID"
    /**
     * Fallback camera target for zoomToBounds when no feature exists. It starts at the configured
     * default location and ends up at the last item with both coordinates after each rebuild.
     */
    var lastMarker: com.mapbox.geojson.Point = Point.fromLngLat(RC.general.defaultLocation.lon, RC.general.defaultLocation.lat)

    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    /**
     * Hands the slug and optional custom URL from the arguments to the view model; refreshItemData
     * repeats the same two posts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
        arguments?.getString(ITEMS_URL)?.let {
            mpItemsViewModel.customUrl.postValue(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Installs observers that fill the menu once the view model's configurations are
        // delivered.
        setupMenuItems()
    }

    /**
     * Replaces the activity's toolbar with the fragment's own toolbar inside toolbarCardView and
     * makes it the support action bar, so the entries from setupMenuItems appear there. The title
     * comes from the TITLE argument or sectionTitle.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.let {
            val title = arguments?.getString("TITLE") ?: sectionTitle
            it.showToolbar(sectionColor, title, true)
        }
        (activity as? MainActivity)?.hideToolbar()
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener { activity.onBackPressed() }
        val toolbarCardView = requireView().findViewById<CardView>(R.id.toolbarCardView)
        toolbarCardView.visible(true)
        val toolbar = (requireView().findViewById<Toolbar>(R.id.fragmentToolbar))
        val title = arguments?.getString("TITLE") ?: sectionTitle
        toolbar.title = title.trim()
        // Requires the host to be a MainActivity; this cast throws ClassCastException otherwise.
        val mainActivity = activity as MainActivity
        mainActivity.setSupportActionBar(toolbar)
        mainActivity.handleBottomNavigation(false)
    }

    override fun onMapReady(savedInstanceState: Bundle?) {
        // The loading state stays up until onStyleLoaded or zoomToBounds hides it.
        showLoading()
        // Rotation and pitch gestures are turned off, so the camera stays flat and unrotated.
        mapView?.let { it.gestures.rotateEnabled = false }
        mapView?.let { it.gestures.pitchEnabled = false }
        // The sheet, buttons and observers are set up before the style loads, because the style
        // callback and the click handlers use bottomSheetBehavior and these views.
        setupBottomSheet()
        setupButtons()
        setupObservers()
        val initStyle = C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
        loadStyle(initStyle)
    }

    private fun loadStyle(style: EtMapboxStyle) {
        // Prefers the style's uri, then its style value, and finally the street style's style
        // value, which is asserted non-null.
        val uri = style.uri
            ?: style.style
            ?: EtMapboxStyle.street.style!!
        mapboxMap?.loadStyleUri(uri) { loadedStyle -> onStyleLoaded(loadedStyle) }
    }

    /**
     * Runs after every style load, including switches from the change-map button. The existence
     * checks in the two setup methods keep source and layer from being added twice, and
     * refreshSymbolSources(true) re-registers marker images against the loaded style.
     */
    private fun onStyleLoaded(style: Style) {
        enableLocation()
        setupSymbolSources(style)
        setupSymbolLayers(style)
        setupMapClicks()
        refreshSymbolSources(true)
        zoomToBounds()
        hideLoading()
        // Enabled only here; setupButtons disables the button so no style switch can start before
        // a style has loaded.
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.isEnabled = true
    }

    private fun setupSymbolSources(style: Style) {
        // Reuses the cached collection so markers survive a style switch; on the first load an
        // empty collection is created and cached.
        val collection = featureCollections[SYMBOL_BASIC_LAYER] ?: FeatureCollection.fromFeatures(arrayListOf()).also { featureCollections[SYMBOL_BASIC_LAYER] = it }
        if (!style.styleSourceExists(SYMBOL_SOURCE_ID)) {
            style.addSource(geoJsonSource(SYMBOL_SOURCE_ID) {
                featureCollection(collection)
            })
        }
    }

    private fun setupSymbolLayers(style: Style) {
        if (!style.styleLayerExists(SYMBOL_LAYER_ID)) {
            // The icon name is the prefix plus the feature's GUID. For item id 42 it reads
            // "MAP_MARKER_SYMBOL_BASIC_42", the same id createFeature registers the bitmap under.
            style.addLayer(symbolLayer(SYMBOL_LAYER_ID, SYMBOL_SOURCE_ID) {
                iconImage(
                    concat(
                        literal(getMapMarkerPrefix(SYMBOL_BASIC_LAYER)),
                        get(PROPERTY_GUID)
                    )
                )
                // Overlap is allowed so no marker is dropped by symbol collision. The bottom
                // anchor puts the foot of the icon on the coordinate.
                iconAllowOverlap(true)
                iconAnchor(IconAnchor.BOTTOM)
                // A feature with PROPERTY_SELECTED true is drawn at 1.5 times size; false or a
                // missing flag gives 1.0.
                iconSize(
                    switchCase(
                        eq(get(PROPERTY_SELECTED), literal(true)),
                        literal(1.5),
                        literal(1.0)
                    )
                )
                textOpacity(0.0)

            })

        }
    }

    private fun setupMapClicks() {
        // Converts the tapped coordinate to a screen pixel and asynchronously queries only the
        // symbol layer at that pixel. The listener reports the click as handled when the map
        // produced a pixel, and false when no map is available.
        replaceMapClickListener { point ->

                mapboxMap?.pixelForCoordinate(point)?.let {
                    mapboxMap?.queryRenderedFeatures(
                        RenderedQueryGeometry(
                            ScreenCoordinate(it.x, it.y)
                        ), RenderedQueryOptions(listOf(SYMBOL_LAYER_ID), null)
                    ) {
                        // A hit selects the first feature found. With no hit, or a hit without a
                        // feature, selection is cleared, the sheet is hidden and the cleared flags
                        // are pushed to the map.
                        it.value?.firstOrNull()?.let { qf ->
                            qf.feature?.let { feature -> setSelected(feature) }
                        } ?: run {
                            deselectAll()
                            hideBottomInfoWindow()
                            refreshSymbolSources()
                        }

                    }
                    true
                } ?: false
        }
    }

    private fun setupBottomSheet() {
        val bottomSheet: View = requireView().findViewById(R.id.bottomSheetFrameLayout)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet).apply {
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Hiding the sheet by any means clears the selection, hides the navigation button
                // and republishes the features, so the enlarged marker shrinks back.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // handle bottomSheet state changes
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        deselectAll()
                        (requireView().findViewById<FloatingActionButton>(R.id.navigationButton)).visible(false)
                        refreshSymbolSources()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    private fun setupButtons() {
        // Starts navigation from the user to the selected item. It does nothing when no item is
        // selected or its location lacks either coordinate.
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {
            getSelectedItem()?.let { item ->
                item.location?.latitude?.let { lat ->
                    item.location?.longitude?.let { lon ->
                        navigateFromHeretoB(this, requireActivity(), lat, lon, sectionTitle)
                    }
                }
            }
        }

        // Setup style switch button
        val changeMapStyleButton = view?.findViewById<FloatingActionButton>(R.id.changeMapButton)
        changeMapStyleButton?.let { fab ->
            fab.isEnabled = false
            fab.visible(true)
            fab.setOnClickListener {
                val stylesToSwitch = C.mapboxStylesToSwitch
                if (stylesToSwitch.isEmpty()) {
                    return@setOnClickListener
                }
                // Cycles through the list; with three styles, index 2 wraps to (2 + 1) % 3 = 0.
                currentStyleIndex = (currentStyleIndex + 1) % stylesToSwitch.size
                val style = stylesToSwitch[currentStyleIndex]
                loadStyle(style)
            }
        }
    }

    private fun setupObservers() {
        // The loading flag drives the refresh icon animation in the menu.
        mpItemsViewModel.loading.observe(viewLifecycleOwner) { b ->
            if (b) startAnimation() else stopAnimation()
        }

        // Every new item list rebuilds the features. The camera is fitted on the first delivery,
        // or whenever any shouldZoomeMap flag is true. Example: with flags {a=false, b=true} the
        // map zooms, and then both flags are reset to false.
        mpItemsViewModel.filteredItems.observe(viewLifecycleOwner) {
            val shouldZoom = mpItemsViewModel.shouldZoomeMap.values.any { shouldZoom -> shouldZoom }
            refreshSymbolSources(true)
            if (!zoomed || shouldZoom) {
                zoomToBounds()
                mpItemsViewModel.shouldZoomeMap.keys.forEach { mpItemsViewModel.shouldZoomeMap[it] = false }
                zoomed = true
            }
        }

    }

    private fun setupMenuItems() {
        filterItem = null
        // Observed with the parent fragment as owner when there is one; the add button appears as
        // soon as any available action has type ADD.
        mpItemsViewModel.basicConf.observe(parentFragment ?: this) { basicConf ->
            if (basicConf?.actionsAvailable?.any { it.actionType == MPActionType.ADD } == true) {
                addFab(requireContext())
            }
        }
        // Each filter configuration rebuilds the menu from scratch: the filter entry appears only
        // if there are categories, followed by the refresh entry. Nothing changes if the filter
        // drawable cannot be created.
        mpItemsViewModel.filterConf.observe(parentFragment ?: this) { filterConf ->
            appContext?.let { context ->
                getETDrawable(context, R.drawable.filter_outline, getETColor(context, R.color.black))?.let { filterDrawable ->
                    clearMenu()
                    // The filter entry is added only when there are categories to filter by;
                    // it reuses the refresh title but opens the filter dialog.
                    filterConf?.categories?.let {
                        if (it.isNotEmpty()) {
                            createMenuItem(context.getString(R.string.refresh), filterDrawable) {
                                showFilterDialog()
                            }
                        }
                    }
                    animator.refreshDrawable?.let {
                        createMenuItem(context.getString(R.string.refresh), it) {
                            refreshItemData()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reposts the slug and custom URL arguments to the view model, as onCreate does.
     */
    fun refreshItemData() {
        arguments?.getString(SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
        arguments?.getString(ITEMS_URL)?.let {
            mpItemsViewModel.customUrl.postValue(it)
        }
    }

    /**
     * With newData, rebuilds the cached collection from filteredItems, skipping items without
     * coordinates and re-flagging the one whose id equals selectedFeatureGuid. Without it, the
     * cached collection, whose flags select and deselect have changed in place, is set on the
     * source again so the map redraws. Nothing is pushed if the style has no such source.
     */
    private fun refreshSymbolSources(newData: Boolean = false) {
        if (!featureCollections.containsKey(SYMBOL_BASIC_LAYER)) {
            featureCollections[SYMBOL_BASIC_LAYER] = FeatureCollection.fromFeatures(arrayListOf())
        }

        mapboxMap?.getStyle {
            val features = arrayListOf<Feature>()

            if (newData) {
                mpItemsViewModel.filteredItems.value?.forEach { item ->

                    createFeature(it, item)?.let {
                        // This restores the selection after a rebuild, because fresh features
                        // carry no PROPERTY_SELECTED flag.
                        if (selectedFeatureGuid == item.id) {
                            it.addBooleanProperty(PROPERTY_SELECTED, true)
                        }
                        features.add(it)
                    }
                    // Overwritten for each located item, so after the loop it holds the last one's
                    // position.
                    lets(item.location?.longitude, item.location?.latitude) { longitude, latitude ->
                        lastMarker = Point.fromLngLat(longitude, latitude)
                    }
                }

                featureCollections[SYMBOL_BASIC_LAYER] = FeatureCollection.fromFeatures(features)
            }
            featureCollections[SYMBOL_BASIC_LAYER]?.let { collection ->
                it.getSourceAs<GeoJsonSource>(SYMBOL_SOURCE_ID)?.featureCollection(collection)
            }
        }
    }

    /**
     * Returns null when either coordinate is missing. The marker image is still registered, under
     * prefix plus id. An id that already has an image keeps its first bitmap.
     */
    private fun createFeature(
        style: Style,
        item: MPItem
    ): Feature? {
        var feature: Feature? = null
        val properties = JsonObject()

        lets(item.location?.longitude, item.location?.latitude) { longitude, latitude ->
            properties.addProperty(PROPERTY_GUID, item.id.toString())
            feature = Feature.fromGeometry(
                Point.fromLngLat(longitude, latitude),
                properties
            )
        }

        // Add markers for every item
        getMarkerBitmap(item)?.let { bitmap ->
            val layerIconId = "${getMapMarkerPrefix(SYMBOL_BASIC_LAYER)}${item.id}"
            if (style.getStyleImage(layerIconId) == null) {
                style.addImage(layerIconId, bitmap)
            }
        }
        return feature
    }

    /**
     * Returns null while the fragment has no activity. The marker is tinted with the item's RGB
     * color when set, otherwise with the theme's colorPrimary.
     */
    private fun getMarkerBitmap(item: MPItem): Bitmap? {
        return activity?.let { context ->
            val iconUrl = item.iconUrl
            MapUtils.getBasicMarkerBitmap(context, item, iconUrl, item.color?.let { EtColor.fromRgb(it).color } ?: getThemeColor(appContext, R.attr.colorPrimary))
        }

    }

    private fun setSelected(
        feature: Feature,
        withAnimation: Boolean = true
    ) {
        // Clears every flag first, so only one feature is marked selected. The camera keeps the
        // current zoom and only recenters.
        deselectAll()
        // Show detail fragment window
        showBottomInfoWindow(feature)
        // Mark feature as selected
        selectFeature(feature)
        // Focus map on point
        val point = feature.geometry() as? Point ?: return
        // If the geometry is not a Point, the method returns before moving the camera or pushing
        // the new flag to the map.
        if (withAnimation) {
            animateCameraToPosition(point, mapboxMap?.cameraState?.zoom)
        } else {
            setCameraPosition(point, mapboxMap?.cameraState?.zoom)
        }
        // Refresh symbol layer
        refreshSymbolSources()
    }

    /**
     * Flags every cached feature whose GUID equals the tapped one and records its id. With
     * duplicate GUIDs all are flagged, and the last one's id is kept.
     */
    private fun selectFeature(feature: Feature) {
        // Update model so we know what's selected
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
     * Writes false instead of removing the property, which the layer's size expression treats like
     * an absent flag, at 1.0.
     */
    private fun deselectAll() {
        selectedFeatureGuid = null
        featureCollections.values.forEach {
            it.features()?.forEach { feature ->
                feature.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    private fun showBottomInfoWindow(feature: Feature) {
        // The item is looked up by GUID among the currently filtered items; if it is absent, the
        // sheet is hidden instead of shown.
        val guid = feature.getNumberProperty(PROPERTY_GUID)?.toLong()
        val itemInfoFragment = mpItemsViewModel.filteredItems.value?.firstOrNull { it.id == guid }?.let {
            MpItemDetailFragment.newInstance(it, mpItemsViewModel.basicConf.value, mpItemsViewModel.filterConf.value, false)
        }

        if (itemInfoFragment != null) {

            requireView().findViewById<View>(R.id.bottomSheetFrameLayout).visible(true)
            (requireView().findViewById<FloatingActionButton>(R.id.navigationButton)).visible(true)

            // Set bottom sheet height
            requireView().findViewById<View>(R.id.bottomSheetFrameLayout).layoutParams = requireView().findViewById<View>(R.id.bottomSheetFrameLayout).layoutParams.apply {
                // The sheet's height leaves 90dp of map above it. For example, an 1800px map at
                // density 3 gives 1800 - 270 = 1530px; without a map view, -1 (MATCH_PARENT) is
                // used.
                height = mapView?.let { mapView ->
                    mapView.height - 90.dp
                } ?: -1
            }

            // Reopen a hidden bottom sheet in collapsed state
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }

            // Each selection replaces the detail fragment and adds a back stack entry.
            childFragmentManager.beginTransaction()
                .replace(R.id.infoWindowFrameLayout, itemInfoFragment)
                .addToBackStack(null)
                .commit()
        } else {
            hideBottomInfoWindow()
        }
    }

    private fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        (requireView().findViewById<FloatingActionButton>(R.id.navigationButton)).visible(false)
        // When the sheet was not already hidden, this state change also runs the callback from
        // setupBottomSheet.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun removeFragmentsFromBottomInfoWindow() {
        // Removes every child fragment, including the filter dialog if it is showing, since it is
        // shown through the same childFragmentManager. commitAllowingStateLoss keeps this from
        // throwing after state has been saved.
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    private fun getSelectedItem(): MPItem? {
        return mpItemsViewModel.filteredItems.value?.firstOrNull() {
            it.id == selectedFeatureGuid
        }
    }

    /**
     * With ZOOM_TO_MY_LOCATION set and a known indicator position, the camera flies there at zoom
     * 13 and stops. Otherwise it fits every cached point, or lastMarker if none exist, with 100 of
     * padding on each side, easing over 1000 ms.
     */
    private fun zoomToBounds() {
        // Zoom to user location
        if (arguments?.getBoolean(ZOOM_TO_MY_LOCATION) == true) {
            lastIndicatorPosition?.let {
                animateCameraToPosition(it, 13.0)
                hideLoading()
                return
            }
        }
        val coordinates = arrayListOf<Point>()
        featureCollections.values.forEach {
            it.features()?.forEach { feature ->
                (feature.geometry() as? Point)?.let {
                    coordinates.add(it)
                }
            }
        }
        if (coordinates.isEmpty()) {
            coordinates.add(lastMarker)
        }
        val zoom = mapboxMap?.cameraForCoordinates(coordinates, EdgeInsets(100.0, 100.0, 100.0, 100.0), null, null)
        mapboxMap?.let { map ->
            zoom?.let {
                map.easeTo(it, MapAnimationOptions.Builder().duration(1000).build())
            }
        }
        hideLoading()
    }

    fun showFilterDialog() {
        val ft: FragmentTransaction = childFragmentManager.beginTransaction()
        // The tag check keeps a second filter dialog from opening while one exists.
        val prev = childFragmentManager.findFragmentByTag("dialog_mp_filter")
        if (prev != null) {
            return
        } else {
            val dialog = MPFilterDialogFragment.newInstance()
            val windowLayoutParams = WindowManager.LayoutParams()

            dialog.dialog?.window?.let { window ->
                windowLayoutParams.copyFrom(window.attributes)
                // The dialog width is 60% of the screen; a 1080px-wide display gives 648px.
                windowLayoutParams.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
                windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            dialog.dialog?.window?.attributes = windowLayoutParams

            // Not cancelable by back press or outside touch
            dialog.isCancelable = false
            dialog.show(ft, "dialog_mp_filter")
        }
    }

    fun addFab(context: Context) {
        // Drops a button whose parent is not this view's frameLayout, such as one left from an
        // earlier view, so a new one is inflated and attached.
        if (fab?.parent != view?.findViewById<CoordinatorLayout>(R.id.frameLayout)) {
            fab = null
        }
        if (fab == null) {
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton?
            (view?.findViewById<CoordinatorLayout>(R.id.frameLayout))?.addView(fab)
            (fab?.layoutParams as? CoordinatorLayout.LayoutParams).let { params ->
                params?.gravity = Gravity.BOTTOM or Gravity.RIGHT
                params?.bottomMargin = 16.dp
                params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
                params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
                params?.width = WindowManager.LayoutParams.WRAP_CONTENT
                params?.height = WindowManager.LayoutParams.WRAP_CONTENT
                fab?.layoutParams = params
            }
            fab?.setOnClickListener {
                // Adding requires a login only when the ADD action's authorization type is
                // LOGIN_REQUIRED; then FirebaseAuthUtils.showLoginOrDoFunc receives createItem.
                // Every other type calls createItem directly.
                val authorizationType = mpItemsViewModel.basicConf.value?.actionsAvailable?.firstOrNull { it.actionType == MPActionType.ADD }?.authorizationType
                when (authorizationType) {
                    MPAuthorizationType.LOGIN_REQUIRED -> {
                        FirebaseAuthUtils.showLoginOrDoFunc(context, this::createItem, navigator)
                    }
                    else -> createItem()
                }
            }
        }
        fab?.visible(true)
    }

    fun createItem() {
        // Needs a loaded filter configuration, or nothing happens. Missing slug and title
        // arguments are passed as empty strings.
        mpItemsViewModel.filterConf.value?.let {
            navigator?.navigate(MpItemCreateFragment.newInstance(it, arguments?.getString(SLUGNAME) ?: "", arguments?.getString(TITLE) ?: "", mpItemsViewModel.basicConf.value))
        }
    }

    override fun onDestroyView() {
        // Clears the info window container while the view still exists, since requireView throws
        // once it is gone, and only then calls super.
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        pointAnnotationCleanup()
        super.onDestroyView()
    }

    private fun getMapMarkerPrefix(layerName: String): String {
        // For "SYMBOL_BASIC" this returns "MAP_MARKER_SYMBOL_BASIC_", which the layer expression
        // and createFeature share.
        return "MAP_MARKER_${layerName}_"
    }

    private fun pointAnnotationCleanup() {
    }

    companion object {
        const val ITEMS_URL = "ITEMS_URL"
        const val TITLE = "TITLE"
        const val SLUGNAME = "SLUGNAME"
        const val ZOOM_TO_MY_LOCATION = "ZOOM_TO_MY_LOCATION"
        fun newInstance(
            slugName: String,
            title: String? = null,
            itemsUrl: String? = null,
            zoomToMyLocation: Boolean = false
        ) =
            MPItemsMapFragment().apply {
                // Title and items URL are stored only when given, so readers fall back to
                // sectionTitle or skip posting the URL. The slug and the zoom flag are always
                // stored.
                arguments = Bundle().apply {
                    putString(SLUGNAME, slugName) // Fragment argument name, value
                    title?.let { putString(TITLE, it) }
                    itemsUrl?.let { putString(ITEMS_URL, it) }
                    putBoolean(ZOOM_TO_MY_LOCATION, zoomToMyLocation)
                }
            }
    }
}
