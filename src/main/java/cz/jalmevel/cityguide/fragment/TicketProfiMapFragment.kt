/*
 * Shows the view model's filtered tickets as markers on a Mapbox map and opens a ticket detail in
 * a bottom sheet when a marker is tapped. onMapReady wires up the bottom sheet, buttons, observers
 * and map clicks, then loads a style. onStyleLoaded adds the GeoJSON source and symbol layer,
 * rebuilds the markers and fits the camera. Each change to filteredTickets runs
 * refreshSymbolSources, which rebuilds the features and pushes them to the source. Selection is
 * held in selectedFeatureGuid and in a PROPERTY_SELECTED flag on the stored features, and the
 * layer's icon size expression reads that flag.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.get
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.literal
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.match
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.animation.MapAnimationOptions.Companion.mapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.viewModel.TicketProfiListViewModel
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket

/**
 * Implements the refresh delegate through startAnimation and stopAnimation, which drive the
 * animated refresh menu icon.
 */
class TicketProfiMapFragment() : MapBoxMapFragment(), refresIconDelegate {
	companion object {
		fun newInstance(): TicketProfiMapFragment {
			return TicketProfiMapFragment()
		}
	}

    /**
     * Created and attached only by addFab, which drops this reference when the button is no longer
     * a child of the current view's frameLayout.
     */
    var fab: FloatingActionButton? = null

    override var fullControlDisabled: Boolean = false

	//0. sekcna farba a titulok

	override var sectionTitle = "Ticketing profi"

	//1. viewmodel

	val ticketsViewModel: TicketProfiListViewModel by lazy {
		// Scoped to this fragment, and created on first access, which happens in onCreate.
		ViewModelProvider(this).get(TicketProfiListViewModel::class.java)
	}

    //-
    //2. animovana ikona


	private val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    //-
    //3. geoJSON

    //3.1. Feature properties
    private val PROPERTY_SELECTED: String = "PROPERTY_SELECTED"
    /**
     * Holds ticket.id. It is used to match a tapped feature to its ticket and to build the marker
     * image id.
     */
    internal val PROPERTY_GUID: String = "PROPERTY_GUID"

    //-
    //4. mapboxmap
    private val SYMBOL_LAYER: String = "SYMBOL_BASIC"
    /**
     * Resolves to "SYMBOL_BASIC_SOURCE_ID"; the layer id below resolves to
     * "SYMBOL_BASIC_LAYER_ID".
     */
    private val SYMBOL_SOURCE_ID: String = ("$SYMBOL_LAYER" + "_" + "SOURCE_ID")
    private val SYMBOL_LAYER_ID: String = ("$SYMBOL_LAYER" + "_" + "LAYER_ID")

    //-
    //5. feature collections
    private val featureCollections: HashMap<String, FeatureCollection> = HashMap()

    //-
    //6. zoom state

    private var zoomed: Boolean = false

    //-
    //7. bottomsheet
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Ticket id of the selected marker, or null when nothing is selected. refreshSymbolSources
     * reads it to mark the selected feature again after a rebuild.
     */
    private var selectedFeatureGuid: String? = null

    /**
     * Index into C.mapboxStylesToSwitch. It starts at 0 because onMapReady loads the first entry.
     */
    private var currentStyleIndex: Int = 0

    // Falls back to the configured default location until tickets are loaded
    var lastMarker: Point = Point.fromLngLat(RC.general.defaultLocation.lon, RC.general.defaultLocation.lat)


    ////////////////////////////////////////////INTERFACE////////////////////////////////////////////

	/**
	 * Start reload / refresh animation
	 */
	//===================================/
	override fun startAnimation() {
		animator.startRefreshAnimation()
	}

	/**
	 * Stop reload / refresh animation
	 */
	override fun stopAnimation() {
		animator.stopRefreshAnimation()
	}
	//-

    override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        // Asks the view model to load tickets. The results arrive later through the
        // filteredTickets observer.
        ticketsViewModel.reload.postValue(true)
    }


    //addMenuItems, prepareNavigation, onMapReady

    ////////////////////////////////////////////SETUP FRAGMENT///////////////////////////////////////

    //toolBar filter button
	//===================================/
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)

        // Tapping the filter item opens the filter dialog. filterItem may be null, so its icon
        // updates are null-safe.
        val filterItem = createMenuItem(
			appContext.getString(R.string.filter), Icon("assets://filter_ticket", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable
		) {
			showFilterDialog()
		}

        // Shows the filled filter icon while a filter is checked and the outline icon otherwise.
        ticketsViewModel.isFilterChecked.observe(this) {
            if (!it) {
                filterItem?.setIcon(R.drawable.filter_outline)
            } else {
                filterItem?.setIcon(R.drawable.icon_filter_ticket_00)
            }
        }

        //refresh menu item
        if (animator.refreshDrawable != null) {
            // The refresh item is added only when the animator has a drawable. Tapping it posts a
            // reload.
            createMenuItem(
                appContext.getString(R.string.refresh),
                animator.refreshDrawable
            ) {
                refreshRefreshableData()
            }
        }
	}

	//===================================/
	override fun prepareNavigation(activity: FragmentActivity) {
        // Hides the activity toolbar and makes this fragment's own toolbar the support action bar,
        // so the options menu items appear there. The bottom navigation is also hidden.
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(sectionColor = sectionColor, sectionTitle = sectionTitle, fullScreen = true)
        (activity as? MainActivity)?.hideToolbar()

        // The back button in the fragment toolbar hands back handling to the activity.
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener {
            activity.onBackPressed()
        }
        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title = sectionTitle.trim()
        (activity as MainActivity).setSupportActionBar(requireView().findViewById(R.id.fragmentToolbar))

        (activity as MainActivity).handleBottomNavigation(false)
    }

    //onMapReady
    //===================================/
    override fun onMapReady(savedInstanceState: Bundle?) {
        // The loading indicator stays until zoomToBounds, onStyleLoaded or a successful ticketsRes
        // hides it.
        showLoading()

        // Rotation and pitch are turned off, so the map stays flat with north up.
        mapView?.gestures?.rotateEnabled = false
        mapView?.gestures?.pitchEnabled = false
        
        // These setups need the fragment view and run before any style is loaded. Map clicks are
        // only answered once the symbol layer exists.
        setupBottomSheet()
        setupButtons()
        setupObservers()
        setupMapClicks()

        //1. load the first switchable style, or the street style
        val mapboxStyle = C.mapboxStylesToSwitch.firstOrNull()
        // Loads the first switchable style, or the street style when the list is empty. This
        // matches currentStyleIndex 0.
        loadStyle(mapboxStyle ?: EtMapboxStyle.street)
    }

    //onMapReady helpers
    //===================================/
    //1. load by uri, falling back to the style string and then to the street style
    private fun loadStyle(selectedStyle: EtMapboxStyle) {
        // Tries the style's uri first, then its style string, then the street style's string. The
        // final !! throws if the street style has no style string.
        val uriToUse = selectedStyle.uri ?: selectedStyle.style ?: EtMapboxStyle.street.style!!

        // Each style load goes through onStyleLoaded, which re-adds the source, layer and marker
        // images. Its exists checks stop a duplicate id from being added.
        mapboxMap?.loadStyleUri(uriToUse) { loadedStyle ->
            onStyleLoaded(loadedStyle)
        }
    }

    private fun onStyleLoaded(loadedStyle: Style) {
        enableLocation()
        
        setupSymbolSource(loadedStyle)
        setupSymbolLayer(loadedStyle)
        // newData = true rebuilds the features from filteredTickets. This also registers each
        // marker image on the newly loaded style, since images are added to the style passed into
        // createFeature.
        refreshSymbolSources(newData = true)
        zoomToBounds()

        hideLoading()

        // setupButtons disables the style switch button, and it is enabled only here after a style
        // has loaded.
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.isEnabled = true
    }

    







    //-

    ////////////////////////////////////////////ON STYLE LOADED//////////////////////////////////////

    //setupSymbolSource
    //===================================/
    private fun setupSymbolSource(loadedStyle: Style) {
        // Reuses the stored collection, so after a style switch the new source starts with the
        // markers already built.
        var featureCollection = featureCollections[SYMBOL_LAYER]
        if (featureCollection == null) {
            featureCollection = FeatureCollection.fromFeatures(arrayListOf())
            featureCollections[SYMBOL_LAYER] = featureCollection
        }

        // Adds the source only if the style does not already have this id.
        if (!loadedStyle.styleSourceExists(SYMBOL_SOURCE_ID)) {
            loadedStyle.addSource(
                geoJsonSource(SYMBOL_SOURCE_ID) {
                    featureCollection(featureCollection!!)
                }
            )
        }
    }

    //setupSymbolLayer
    //===================================/
    private fun setupSymbolLayer(loadedStyle: Style) {
        if (!loadedStyle.styleLayerExists(SYMBOL_LAYER_ID)) {
            loadedStyle.addLayer(
                symbolLayer(
                    SYMBOL_LAYER_ID,
                    SYMBOL_SOURCE_ID
                ) {
                    // The image id is the prefix plus the ticket id. For example, ticket id "42"
                    // gives "MAP_MARKER_SYMBOL_BASIC_42", the same id that createFeature
                    // registers.
                    iconImage(concat(literal(getMapMarkerPrefix()), get(PROPERTY_GUID)))
                    // Overlap is allowed so close markers are not hidden by collision. The BOTTOM
                    // anchor puts the icon's bottom edge at the coordinate.
                    iconAllowOverlap(true)
                    iconAnchor(IconAnchor.BOTTOM)

                    // A selected feature is drawn at 1.5, a deselected one at 1.0, and a feature
                    // without the property falls back to 1.0. Newly built features lack the
                    // property unless they are the selected one.
                    iconSize(
                        match(
                            get(PROPERTY_SELECTED),
                            literal(true), literal(1.5),
                            literal(false), literal(1.0),
                            literal(1.0)
                        )
                    )
                }
            )
        }
    }





    //setupMapClicks
    //===================================/
    private fun setupMapClicks(){
        // Converts the tapped coordinate to a screen pixel and queries only the marker layer. The
        // listener reports the tap as handled when the pixel conversion succeeds, and the query
        // result arrives later in its callback.
        mapboxMap?.addOnMapClickListener { point ->
            mapboxMap?.pixelForCoordinate(point)?.let {
                val screenPoint = RenderedQueryGeometry(ScreenCoordinate(it.x,it.y))
                val options = RenderedQueryOptions(listOf(SYMBOL_LAYER_ID), null)

                mapboxMap?.queryRenderedFeatures(screenPoint, options) {
                    val feature =
                        it.value?.firstOrNull()?.feature
                    // The first rendered feature under the tap is selected. A tap on empty map
                    // clears the selection, hides the sheet and pushes the cleared flags.
                    if (feature != null) setSelected(feature) else {
                        deselectAll()
                        hideBottomInfoWindow()
                        refreshSymbolSources()
                    }
                }
                true
            } ?: false
        }
    }

    //setupBottomSheet
    //===================================/
    private fun setupBottomSheet() {
        val bottomSheet = requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout)
        // BottomSheetBehavior.from requires the frame layout to be a child of a CoordinatorLayout.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Runs both when the user swipes the sheet away and when hideBottomInfoWindow sets
                // STATE_HIDDEN. Either way the selection and the navigation button are cleared.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    deselectAll()
                    requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
                    refreshSymbolSources()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

    }

    //setupButtons
    //===================================/
    private fun setupButtons() {
        // Navigation starts only when the selected ticket is still in filteredTickets and has both
        // a latitude and a longitude.
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {
            val selectedTicket = getSelectedTicket()
            selectedTicket?.let { ticket ->
                ticket.latitude?.let { latitude ->
                    ticket.longitude?.let { longitude ->
                        navigateFromHeretoB(this, requireActivity(), latitude, longitude, sectionTitle)
                    }
                }
            }
        }

        // The button starts disabled, and onStyleLoaded enables it.
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.let { button ->
            button.isEnabled = false
            button.visible(true)
            button.setOnClickListener {
                // cycle through the switchable styles
                val styles = C.mapboxStylesToSwitch
                if (styles.isEmpty()) return@setOnClickListener
                // Cycles through the styles. With three styles the index goes 0, 1, 2, 0; with one
                // style the same style is reloaded.
                currentStyleIndex = (currentStyleIndex + 1)%styles.size
                loadStyle(styles[currentStyleIndex])
            }
        }
    }

    //setupObservers
    //===================================/
    private fun setupObservers() {

        ticketsViewModel.categories.observe(viewLifecycleOwner) {
        }

        // Observed on the view lifecycle, so the observers are removed with this fragment's
        // view.
        ticketsViewModel.loading.observe(viewLifecycleOwner) {
			// The view model's loading flag starts and stops the refresh icon animation.
			if (it) startAnimation() else stopAnimation()
        }

        ticketsViewModel.filteredTickets.observe(viewLifecycleOwner) {
            // A zoom is forced if any flag in shouldZoomeMap is true.
            val shouldZoom = ticketsViewModel.shouldZoomeMap.values.firstOrNull { it } == true
			refreshSymbolSources(newData = true)

            // The camera is fitted on the first emission or when a zoom was requested, and then
            // every request flag is reset to false. After that, zoomed keeps later filter changes
            // from moving the camera.
            if(!zoomed || shouldZoom) {
                zoomToBounds()

                //reset observables
                ticketsViewModel.shouldZoomeMap.keys.forEach {
                    ticketsViewModel.shouldZoomeMap.put(it, false)
                }

            }
            zoomed = true

            // Loading is hidden only after a successful fetch. The ticketsRes observer below
            // covers the case where success arrives after this emission.
            if (ticketsViewModel.ticketsRes.value?.status == Status.SUCCESS) hideLoading()
        }

        ticketsViewModel.ticketsRes.observe(viewLifecycleOwner) {
            if (it?.status == Status.SUCCESS) hideLoading()
        }
    }






    //refreshSymbolSources
    //===================================/
    private fun refreshSymbolSources(newData: Boolean = false) {
        // Makes sure the marker collection entry exists before the style callback reads it.
        val markersFeatureCollection = featureCollections[SYMBOL_LAYER]
        if (markersFeatureCollection == null) {
            val emptyFeatureCollection = FeatureCollection.fromFeatures(arrayListOf())
            featureCollections[SYMBOL_LAYER] = emptyFeatureCollection
        }

        // getStyle hands over the style once it is loaded, so this work runs later.
        mapboxMap?.getStyle { style ->
            val features = arrayListOf<Feature>()

            // Without newData, only the stored collection is pushed again, so selection flags
            // changed in place are rendered. With newData, tickets without coordinates get no
            // feature, and lastMarker ends up at the last ticket in the list that has coordinates.
            if (newData) {
                ticketsViewModel.filteredTickets.value?.let { tickets ->
                    tickets.forEach { ticket ->
                        createFeature(style, ticket)?.let { feature ->
                            if (selectedFeatureGuid == ticket.id) feature.addBooleanProperty(PROPERTY_SELECTED, true)
                            // The selected flag is re-applied because rebuilt features start
                            // without it.
                            features.add(feature)
                        }
                        lets(ticket.longitude, ticket.latitude) { lon, lat ->
                            lastMarker = Point.fromLngLat(lon, lat)
                        }
                    }
                }
                // Replaces the stored collection, discarding the old feature objects and their
                // flags.
                featureCollections[SYMBOL_LAYER] = FeatureCollection.fromFeatures(features)
            }

            featureCollections[SYMBOL_LAYER]?.let { featureCollection ->
                val source = style.getSourceAs<GeoJsonSource>(SYMBOL_SOURCE_ID)
                source?.featureCollection(featureCollection)
            }
        }
    }







    //createFeature
    //===================================/
    private fun createFeature(style: Style, ticket: Ticket): Feature? {
        // The feature stays null unless lets runs its block, so no marker is created in that case.
        val properties = JsonObject()
        var feature: Feature? = null

        lets(ticket.longitude, ticket.latitude) { lon, lat ->
            properties.addProperty( PROPERTY_GUID, ticket.id )

            feature = Feature.fromGeometry(
                Point.fromLngLat(lon, lat),
                properties
            )
        }

        //add the marker image to the style
        getMarkerBitmap(ticket)?.let {
            // The image is registered once per id per style. If an image with that id already
            // exists, it is kept and not replaced.
            val id = getMapMarkerPrefix() + ticket.id
            if (style.getStyleImage(id) == null) style.addImage(id, it)
        }

        return feature
    }

    private fun getMarkerBitmap(ticket: Ticket): Bitmap? {
        // Returns null when the fragment has no activity. In that case no marker image is
        // registered.
        return activity?.let { activity ->
			MapUtils.getBasicMarkerBitmap(
				activity,
				ticket,
				ticket.ticketStatus()?.geIcon(),
				ticket.ticketStatus()?.color
			)
		}
    }






    //-

    ////////////////////////////////////////////MOVEMENT//////////////////////////////////////////

    //setSelected
    //===================================/
    private fun setSelected(feature: Feature, withAnimation: Boolean = true, zoom: Double? = null) {
        // Order matters here. deselectAll clears every flag, the sheet is filled from the tapped
        // feature's id, and then selectFeature flags the stored features. The tapped feature comes
        // from a rendered query, so it is matched by id rather than by object.
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)

        // A feature that is not a point skips the camera move and the source refresh.
        val point = feature.geometry() as? Point ?: return

        // Keeps the current zoom when none is given.
        val zoomValue = zoom ?: mapboxMap?.cameraState?.zoom

        if (withAnimation) {
            animateCameraToPosition(point, zoomValue)
        } else {
            setCameraPosition(point, zoomValue)
        }

        // Pushes the changed selection flags to the map source.
        refreshSymbolSources()
    }

    //selectFeature
    //===================================/
    private fun selectFeature(feature: Feature) {
        featureCollections.values.forEach { collection ->
            collection.features()?.forEach {
                // Compares the Gson property values. Every stored feature with the same id gets
                // flagged, and the last match sets selectedFeatureGuid.
                if ( it.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                    it.properties()?.addProperty(PROPERTY_SELECTED, true)
                    selectedFeatureGuid = it.getStringProperty(PROPERTY_GUID)
                }
            }
        }
    }

    //deselectAll
    //===================================/
    private fun deselectAll() {
        // Sets the flag to false on every feature instead of removing it. The size expression
        // reads false as 1.0.
        selectedFeatureGuid = null
        featureCollections.values.forEach { collection ->
            collection.features()?.forEach { it.properties()?.addProperty(PROPERTY_SELECTED, false) }
        }
    }






    //-

    ////////////////////////////////////////////DETAILS//////////////////////////////////////////

    //getSelectedTicket
    //===================================/
    private fun getSelectedTicket(): Ticket? {
        // Returns null when nothing is selected or when the selected ticket has been filtered out.
        return ticketsViewModel.filteredTickets.value?.firstOrNull { it.id == selectedFeatureGuid }
    }






    //-

    ////////////////////////////////////////////INFOWINDOW//////////////////////////////////////////

    //showBottomInfoWindow
    //===================================/
    private fun showBottomInfoWindow(feature: Feature) {
        val featureGuid = feature.getStringProperty(PROPERTY_GUID)
        // Builds a detail fragment for the ticket with the tapped id. If no such ticket exists,
        // the sheet is hidden instead.
        val detailFragment = ticketsViewModel.filteredTickets.value?.firstOrNull {
            it.id == featureGuid
        }?.let {
            TicketDetailFragment.newInstance(it, true, ticketsViewModel.categories.value)
        }

        if (detailFragment != null) {
            requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout).visible(true)
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)

            val layoutParams = requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout).layoutParams
            // Makes the sheet as tall as the map view, or keeps its current height when there is
            // no map view.
            layoutParams.height = (mapView?.height ?: requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout).height)
            requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout).layoutParams = layoutParams

            // A hidden sheet opens collapsed, while an open sheet keeps its current state.
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }

            val fragmentTransaction = childFragmentManager.beginTransaction()
            // Each selection replaces the detail fragment and adds one entry to the child back
            // stack.
            fragmentTransaction.replace(R.id.infoWindowFrameLayout, detailFragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        } else {
            hideBottomInfoWindow()
        }
    }

    //hideBottomInfoWindow
    //===================================/
    private fun hideBottomInfoWindow() {
        // Removes every fragment in childFragmentManager, which also holds the filter dialog when
        // one is shown.
        removeFragmentsFromBottomInfoWindow()

        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    //removeFragmentsFromBottomInfoWindow
    //===================================/
    private fun removeFragmentsFromBottomInfoWindow() {
        childFragmentManager.fragments.forEach { fragment ->
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }

    //-

    ////////////////////////////////////////////CONTROLERS//////////////////////////////////////////
    
    //zoomToBounds
    //===================================/
    private fun zoomToBounds() {
        // Gathers all point geometries. If there are none, lastMarker is used, which is the
        // configured default location until tickets with coordinates arrive.
        val points = ArrayList<Point>()
        featureCollections.values.forEach { collection ->
            collection.features()?.forEach {
                val point = it.geometry() as? Point
                if (point != null) {
                    points.add(point)
                }
            }
        }

        //use the last marker if there are no data points
        if (points.isEmpty()) {
            points.add(lastMarker)
        }

        // Fit the camera to all points
        val edgeInsets = EdgeInsets(100.0, 100.0, 100.0, 100.0)
        // Fits every point with 100 of padding on each side, then eases the camera there over 1000
        // ms. Nothing moves if the map or the camera options are missing.
        val cameraOptions = mapboxMap?.cameraForCoordinates(points, edgeInsets, null, null)
        if (cameraOptions != null) {
            mapboxMap?.let {
                it.easeTo(
                    cameraOptions,
                    mapAnimationOptions {
                        duration(1000L)
                    }
                )
            }
        }
        // Hides loading even when there is no map to move.
        hideLoading()
    }
    
    fun refreshRefreshableData() {
		ticketsViewModel.reload.postValue(true)
    }
    
    fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()

        // Returns early if a dialog with this tag already exists, so it is never opened twice.
        val prev: Fragment? = childFragmentManager.findFragmentByTag("dialog_ticket_profi_filter")
        if (prev != null) return

        val fragment = TicketProfiFilterDialogFragment.newInstance()

        // custom width => 60 % of the screen width
        //copy layout params
        val layoutParams = WindowManager.LayoutParams()
        fragment.dialog?.window?.let { layoutParams.copyFrom(it.attributes) }
        // Sets the width to 60 % of the screen width, for example 1080 px gives 648 px.
        layoutParams.width = (resources.displayMetrics.widthPixels * 0.60).toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        fragment.dialog?.window?.attributes = layoutParams

        fragment.show(ft, "dialog_ticket_profi_filter")

    }

    fun addFab(context: Context) {
        // Add the FloatingActionButton
        var params: CoordinatorLayout.LayoutParams? = null

        // Forgets a button that is not attached to the current frameLayout, for example after the
        // view was recreated, so a new one is inflated.
        if (fab?.parent != view?.findViewById<CoordinatorLayout>(R.id.frameLayout)) {
            fab = null
        }

        if (fab == null)
        {
            // The button is inflated without a parent and then added to the coordinator layout,
            // which supplies its layout params.
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            view?.findViewById<CoordinatorLayout>(R.id.frameLayout)?.addView(fab)

            params = fab?.layoutParams as? CoordinatorLayout.LayoutParams

            // Places the button bottom-right with 16 dp margins.
            params?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            params?.bottomMargin = 16.dp
            params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT
            params?.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT

            fab?.layoutParams = params
        }

        // The button is always left hidden after this call.
        fab?.visible(false)
    }

    override fun onDestroyView() {
        // Clears the detail views while the view still exists, before the base class tears the
        // view down.
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        super.onDestroyView()
    }

    //-

    ////////////////////////////////////////////AUXILIARY/////////////////////////////////////////

    private fun getMapMarkerPrefix() = "MAP_MARKER_${SYMBOL_LAYER}_"

    //-

}
