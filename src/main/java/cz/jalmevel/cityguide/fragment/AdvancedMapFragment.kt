/*
 * Shows a section's Mapbox map and opens item details for the features a user taps. Arguments
 * parsed in onActivityCreated give the style URL and GeoJSON source URLs, and onMapReady then
 * loads the style and registers the click listener and the viewModel filter observers. Each time a
 * style finishes loading, onStyleLoaded adds the marker image and the info-marker layer and then
 * positions the camera. A tap queries the rendered features with an etguid property, places the
 * single info marker, and shows either a detail sheet or a list in the bottom sheet.
 * lastInfoLatLng and lastZoom carry the last marker and zoom across style reloads and pauses, so
 * the sheet can be reopened where it was.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.gestures.gestures

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterHelper
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible

import java.util.TreeMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class AdvancedMapFragment : MapBoxMapFragment() {
    /**
     * Property keys read from each tapped feature; a feature is used only if its properties
     * contain ET_GUID.
     */
    private val ET_GUID = "etguid"
    private val ET_TITLE = "ettitle"
    private val ET_TEXT = "ettext"
    private val ET_ATTRIBUTES = "etattributes"
    private val ET_WORKING_HOURS = "working_hours"
    private val ET_ADDRESS = "address"
    private val ET_PHONE = "phone"
    private val ET_EMAIL = "email"
    private val ET_WEB = "web"
    /**
     * Id of the pin image registered in the style; the info-marker layer draws with it.
     */
    private val MARKER_ICON = "markerIcon"
    private val SOURCE_ID = "source-id"
    private val STYLE_URL = "styleUrl"

    /**
     * Source and layer holding the single info-marker point, separate from the style's own layers.
     */
    private val INFO_MARKER_SOURCE_ID = "info-marker-source"
    private val INFO_MARKER_LAYER_ID = "info-marker-layer"
    /**
     * False while a style is loading; handleMapClick ignores taps until the load callback sets it.
     */
    private var styleReady: Boolean = false

    var section = SectionBrief()
    private var styleUrl = ""
    /**
     * Filled in onActivityCreated, keyed by each entry's source-id query parameter.
     */
    private val geojsonUrlMap = HashMap<String, GeoJsonMapData>()

    override var fullControlDisabled: Boolean = false

    private var dateFilterMenuItem: MenuItem? = null
    private var filterMenuItem: MenuItem? = null

    // zapamatuj poslední informační marker (a zoom)
    private var lastInfoLatLng: Point? = null
    /**
     * Saved in onPause and used to restore the zoom when the remembered marker is shown again.
     */
    private var lastZoom: Double? = null

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.let {
            it.showToolbar(sectionColor, sectionTitle, true)
            it.hideToolbar()
        }
        // The fragment's own back button forwards to the activity's back handling.
        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener {
            activity.onBackPressed()
        }
        view?.findViewById<CardView>(R.id.toolbarCardView)?.visible(!c.useOldMapComponent)
        view?.findViewById<Toolbar>(R.id.fragmentToolbar)?.title = sectionTitle.trim()
        (activity as MainActivity).setSupportActionBar(view?.findViewById(R.id.fragmentToolbar))
        activity.handleBottomNavigation(false)
    }

    // MARK: - Info marker + layer po stylu
    private fun setupInfoMarkerLayer(style: Style) {
        // Existence checks let this run after every style load without adding a second source or
        // layer with the same id.
        if (!style.styleSourceExists(INFO_MARKER_SOURCE_ID)) {
            style.addSource(geoJsonSource(INFO_MARKER_SOURCE_ID) {})
        }
        if (!style.styleLayerExists(INFO_MARKER_LAYER_ID)) {
            style.addLayer(
                symbolLayer(INFO_MARKER_LAYER_ID, INFO_MARKER_SOURCE_ID) {
                    // The image must already be in the style; onStyleLoaded adds it before calling
                    // this.
                    iconImage(MARKER_ICON)
                    // BOTTOM anchor puts the bottom edge of the pin on the tapped point, and
                    // allowing overlap keeps it drawn over other symbols.
                    iconAnchor(IconAnchor.BOTTOM)
                    iconAllowOverlap(true)
                }
            )
        }
    }

    // MARK: - Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Arguments are read before super.onActivityCreated so that section, styleUrl and sectionTitle
     * are already set when the base implementation runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        (arguments?.getSerializable("BUNDLE_KEY_SECTION") as? SectionBrief)?.let { section ->
            this.section = section
            section.url?.let { urlString ->
                val uri = Uri.parse(urlString)
                styleUrl = uri.getQueryParameter(STYLE_URL).orEmpty()

                uri.getQueryParameter("array")
                    ?.replace("[", "")?.replace("]", "")
                    ?.split(",")?.forEach {
                        Uri.parse(it).getQueryParameter(SOURCE_ID)?.let { sourceId ->
                            geojsonUrlMap[sourceId] = GeoJsonMapData().apply { url = it }
                        }
                    }
            }
            sectionTitle = section.title.orEmpty()
        }

        super.onActivityCreated(savedInstanceState)
        viewModel.sectionGuid.postValue(section.guid)
    }

    override fun onMapReady(savedInstanceState: Bundle?) {
        // Loading stays visible until applyInitialCameraPosition hides it, and the style-switch
        // button stays hidden until the style has loaded.
        showLoading()
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.visible(false)

        mapView?.gestures?.apply {
            rotateEnabled = false
            pitchEnabled = false
        }

        // A blank section style falls back to the Mapbox streets style; the style filter observer
        // uses the same fallback.
        val initialStyle = if (styleUrl.isBlank()) "mapbox://styles/mapbox/streets-v11" else styleUrl
        loadStyle(initialStyle)

        setupStyleFilterObserver()
        setupLayerFilterObserver()

        // Returning true marks the tap as consumed by this listener.
        mapView?.gestures?.addOnMapClickListener { point ->
            handleMapClick(point)
            true
        }

        setupChangeMapButton()
    }

    private fun loadStyle(uri: String) {
        styleReady = false
        // The callback runs once per load, so each reload sets styleReady and re-adds the image,
        // layer and camera setup.
        mapboxMap?.loadStyleUri(uri) {
            styleReady = true
            onStyleLoaded()
        }
    }

    private fun onStyleLoaded() {

        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.visible(true)
        enableLocation()
        // The elvis branch runs only when mapboxMap is null, so loading is still hidden in that
        // case.
        mapboxMap?.getStyle { style ->
            if (style.getStyleImage(MARKER_ICON) == null) {
                style.addImage(MARKER_ICON, getETBitmap(requireContext(), R.drawable.aim))
            }
            setupInfoMarkerLayer(style)
            applyInitialCameraPosition(style)
        } ?: hideLoading()
    }

    /**
     * A remembered marker takes priority: it is placed at the saved zoom, or at the current zoom
     * if none was saved. One second later the same point is queried again to reopen its sheet, and
     * loading is hidden inside that delayed call rather than at the end.
     */
    private fun applyInitialCameraPosition(style: Style) {
        // Pokud existuje poslední značka, vrátíme k ní zoom + stejné centrum
        lastInfoLatLng?.let { p ->
            val restoreZoom = lastZoom ?: mapboxMap?.cameraState?.zoom
            addInfoMarker(p, restoreZoom)
            Handler(Looper.getMainLooper()).postDelayed({
                handleMapClick(p) // znovu načti feature okno
                hideLoading()
            }, 1000)
            return
        }

        // Jinak použij center/zoom ze stylu
        try {
            // Reads the root center [lng, lat] and zoom from the style JSON. For example, center
            // [14.42, 50.08] with zoom 12 moves the camera there at zoom 12. A missing zoom
            // becomes NaN and then null. Any parse failure leaves the camera as it is, and loading
            // is still hidden.
            val json = JSONObject(style.styleJSON)
            val centerArr = json.optJSONArray("center")
            val styleZoom = json.optDouble("zoom", Double.NaN)

            if (centerArr != null && centerArr.length() == 2) {
                val lng = centerArr.getDouble(0)
                val lat = centerArr.getDouble(1)
                val targetZoom = styleZoom.takeIf { !it.isNaN() }
                setCameraPosition(Point.fromLngLat(lng, lat), targetZoom)
            }
        } catch (ignored: Exception) { /* ignore */ }

        hideLoading()
    }

    private fun setupChangeMapButton() {
        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.setOnClickListener {
            val currentStyleUri = mapboxMap?.getStyle()?.styleURI
            // Picks the last configured entry whose style or uri equals the current style URI. If
            // none matches the index is -1 and the tap does nothing.
            val index = c.mapboxStylesToSwitch
                .withIndex()
                .lastOrNull { (_, config) ->
                    config.style == currentStyleUri || currentStyleUri == config.uri
                }?.index ?: -1

            if (index >= 0) {
                // The index wraps around: with three entries, index 2 moves on to 0.
                val nextIndex = (index + 1) % c.mapboxStylesToSwitch.size
                val next = c.mapboxStylesToSwitch[nextIndex]
                next.uri?.let { loadStyle(it) }
                next.style?.let { loadStyle(it) }
            }
        }
    }

    private fun setupStyleFilterObserver() {
        // Stores the dialog opener on the emitted tree so the style menu item can invoke it.
        viewModel.styleFilterTree.observe(viewLifecycleOwner) {
            it?.showFilterDialog = {
                FilterHelper.showFilterDialog(section.guid, sectionColor, childFragmentManager, FilterUsage.MAPBOX_STYLE)
            }
            val styles = it?.selectedValueForMapStyles ?: emptyList()
            // With no styles selected, the section style (or the default) is restored, but only if
            // it is not already loaded.
            if (styles.isEmpty()) {
                val current = mapboxMap?.getStyle()?.styleURI
                if (current != styleUrl) loadStyle(if (styleUrl.isBlank()) "mapbox://styles/mapbox/streets-v11" else styleUrl)
            } else {
                styles.forEach { rawUri ->
                    val sty = Uri.parse(rawUri).getQueryParameter(STYLE_URL)
                    if (!sty.isNullOrEmpty() && mapboxMap?.getStyle()?.styleURI != sty) {
                        loadStyle(sty)
                    }
                }
            }
        }
    }

    private fun setupLayerFilterObserver() {
        viewModel.layerFilterTree.observe(viewLifecycleOwner) { tree ->
            tree?.showFilterDialog = {
                FilterHelper.showFilterDialog(section.guid, sectionColor, childFragmentManager, FilterUsage.MAPBOX_LAYER, 320.getDp())
            }

            // Each key is a comma-separated list of layer ids. For example, "roads, labels" with
            // false sets visibility none on both layers after trimming.
            tree?.valuesForMapLayers?.forEach { entry ->
                setLayerVisibility(entry.key, entry.value)
            }
        }
    }

    private fun setLayerVisibility(layerNames: String, show: Boolean) {
        val visibility = if (show) Value("visible") else Value("none")
        mapboxMap?.getStyle { style ->
            layerNames.split(",").forEach { name ->
                style.setStyleLayerProperty(name.trim(), "visibility", visibility)
            }
        }
    }

    private fun handleMapClick(point: Point) {
        // Taps during a style load are dropped, because the layers being queried may not exist
        // yet.
        if (!styleReady) return
        mapboxMap?.let { map ->
            val pixel = map.pixelForCoordinate(point) ?: return
            // The geographic point is converted back to a pixel, because rendered features are
            // queried in screen space. Null options query every layer at that pixel.
            val geometry = RenderedQueryGeometry(ScreenCoordinate(pixel.x, pixel.y))

            map.queryRenderedFeatures(
                geometry,
                RenderedQueryOptions(null, null)
            ) { expected ->
                expected.value?.let { queriedFeatures ->
                    val allFeatures = queriedFeatures.mapNotNull { it.feature }
                    // With no features at all, the marker and sheet are left unchanged. With
                    // features but none carrying etguid, the branch at the end removes them.
                    if (allFeatures.isEmpty()) return@queryRenderedFeatures

                    // Keyed by etguid, so a feature drawn by several layers yields one item. Items
                    // are ordered by the guid string, so "12" sorts before "9".
                    val uniqueMap = TreeMap<String, MapBoxMapInfoFragment.MapBoxMapItem>()
                    allFeatures.forEach { feature ->
                        val props = feature.properties() ?: return@forEach
                        if (!props.has(ET_GUID)) return@forEach

                        val item = MapBoxMapInfoFragment.MapBoxMapItem(
                            props[ET_GUID].asString,
                            props[ET_TITLE]?.asString,
                            props[ET_TEXT]?.asString,
                            props[ET_WORKING_HOURS]?.asString,
                            props[ET_ADDRESS]?.asString,
                            props[ET_PHONE]?.asString,
                            props[ET_EMAIL]?.asString,
                            props[ET_WEB]?.asString,
                            props[ET_ATTRIBUTES]?.asString
                        )
                        // A later feature with the same guid overwrites the earlier item.
                        uniqueMap[props[ET_GUID].asString] = item
                    }
                    if (uniqueMap.isNotEmpty()) {
                        // Marker + fly to current zoom
                        addInfoMarker(point)
                        showFeatureBottomSheet(point, uniqueMap)
                    } else {
                        removeInfoMarker()
                    }
                }
            }
        }
    }

    private fun showFeatureBottomSheet(
        point: Point,
        items: TreeMap<String, MapBoxMapInfoFragment.MapBoxMapItem>
    ) {
        // When SINGLE_CHOICE is set and several items match, only the first in the TreeMap's
        // string order is shown.
        if (arguments?.getBoolean(SINGLE_CHOICE) == true || items.size == 1) {
            val item = items.values.first()
            viewLifecycleOwner.lifecycleScope.launch {
                // The database read runs on IO. The fallback is built from the feature's own
                // properties when the guid is not numeric or has no row.
                val detailItem = withContext(Dispatchers.IO) {
                    loadDetailItemFromDb(item) ?: createFallbackDetailItem(item)
                }

                // Navigation targets the tapped point, not coordinates stored on the item.
                requireView().findViewById<FloatingActionButton>(R.id.navigationButton)
                    .setOnClickListener {
                        IntentUtils.navigateFromHeretoB(
                            appContext, point.latitude(), point.longitude(), detailItem.title ?: ""
                        )
                    }

                // The coroutine is scoped to the view lifecycle, so it is cancelled if the view is
                // destroyed before the lookup ends.
                showBottomSheetFragment(DetailFragment.newInstance(detailItem, fromMap = true))
            }

        } else {
            // vícevýsledekový seznam
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton)
                .setOnClickListener {
                    IntentUtils.navigateFromHeretoB(appContext, point.latitude(), point.longitude(), "")
                }
            // The list shows every matched item in guid-string order.
            showBottomSheetFragment(MapBoxMapInfoFragment.newInstance(ArrayList(items.values)))
        }
    }

    /**
     * A guid that is not a number gives null without querying the database.
     */
    private fun loadDetailItemFromDb(item: MapBoxMapInfoFragment.MapBoxMapItem): ItemFull? =
        item.etguid?.toLongOrNull()?.let { DB.itemDao().getListFull(listOf(it)).firstOrNull() }

    private fun createFallbackDetailItem(item: MapBoxMapInfoFragment.MapBoxMapItem) = ItemFull().apply {
        // A guid that is not a number becomes 0.
        guid = item.etguid?.toLongOrNull() ?: 0L
        title = item.ettitle
        text = item.ettext
        time = item.time
        place = item.address

        // attributes is a JSON array of objects. A null string gives null, and then no attributes
        // are added from it.
        val attributes = Gson().fromJson(item.attributes, List::class.java)
        val attList = mutableListOf<Attribute>()

        attributes?.forEachIndexed { _, it ->
            it as LinkedTreeMap<String, Any?>
            val attribute = Attribute(
                0L, null, null, null,
                it["text"] as? String,
                null, null,
                (it["attribute_type"] as? Double)?.toInt(),
                it["value"] as? String,
                it["url"] as? String
            )
            attList.add(attribute)
        }
        // When the flag is set, a rating entry and an entry holding the raw etguid string are
        // appended after the feature's attributes.
        if (c.showRationgOnDetail) {
            attList.add(
                Attribute(
                    0L, null, null, null, null, null, null,
                    AttributeType.RATING.value, null, null
                )
            )
            attList.add(
                Attribute(
                    0L, null, null, null, null, null, null,
                    AttributeType.ET_GUID_STRING.value, item.etguid, null
                )
            )
        }

        // contact types: 1 = phone, 2 = e-mail, 3 = web
        val contacts = mutableListOf<Contact>()
        item.email?.let { contacts.add(Contact(-1, 2, it)) }
        // A phone value such as "123,456" becomes two phone contacts. Email and web stay single
        // entries.
        item.phone?.split(",")?.forEach { contacts.add(Contact(-1, 1, it)) }
        item.web?.let { contacts.add(Contact(-1, 3, it)) }

        this.contacts = contacts
        this.attributes = attList
    }

    private fun showBottomSheetFragment(fragment: Fragment) {
        val container = requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout)
        container.visible(true)
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)

        val layoutParams = container.layoutParams
        // The sheet's height is the map height minus 90 dp, so part of the map stays visible above
        // it.
        layoutParams.height = requireView().findViewById<MapView>(R.id.mapBoxMapView).height - 90.getDp()
        container.layoutParams = layoutParams

        val behavior = BottomSheetBehavior.from(container)
        // Each new fragment starts in the collapsed state, even if the sheet was hidden or
        // expanded.
        if (behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // The fragment replaces whatever is in the info frame, and adding it to the back stack
        // lets back undo the replacement.
        childFragmentManager.beginTransaction().replace(R.id.infoWindowFrameLayout, fragment)
            .addToBackStack(null).commit()
    }

    // MARK: - Info marker helpers (na styl)
    private fun addInfoMarker(point: Point, zoomOverride: Double? = null) {
        // Remembered so that applyInitialCameraPosition can restore the marker after a style
        // reload.
        lastInfoLatLng = point
        mapboxMap?.getStyle { style ->
            (style.getSourceAs<GeoJsonSource>(INFO_MARKER_SOURCE_ID))?.feature(Feature.fromGeometry(point))
        }
        // Without an override the camera keeps its current zoom, and 13.0 is used only when there
        // is no camera state.
        animateCameraToPosition(point, (zoomOverride ?: mapboxMap?.cameraState?.zoom ?: 13.0))
    }

    private fun removeInfoMarker() {
        mapboxMap?.getStyle { style ->
            (style.getSourceAs<GeoJsonSource>(INFO_MARKER_SOURCE_ID))
                ?.featureCollection(FeatureCollection.fromFeatures(arrayOf()))
        }
        hideBottomInfoWindow()
    }

    /**
     * Removes every child fragment, hides the navigation button and sets the sheet to hidden.
     */
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton)?.visible(false)
        BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.bottomSheetFrameLayout))
            .state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun removeFragmentsFromBottomInfoWindow() {
        // Each child fragment is removed in its own committed transaction.
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        // Ulož zoom, aby se po návratu obnovil
        val zoom = mapboxMap?.cameraState?.zoom
        lastZoom = zoom
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        handleControlsToolbar(section.controls)
    }

    /**
     * Each menu item is added only if the section has a control of that type. Its click calls the
     * dialog opener set by the matching observer, and does nothing until that observer has
     * received a tree.
     */
    private fun handleControlsToolbar(controls: List<Control>) {
        controls.find { it.type == ControlType.MAPBOX_STYLE_CHANGE.value }?.let {
            dateFilterMenuItem = createBadgedMenuItem(
                title = appContext.getString(R.string.date_filter),
                iconDrawable = Icon(
                    "assets://calendar_filter",
                    appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                ).drawable
            ) {
                viewModel.styleFilterTree.value?.showFilterDialog?.invoke()
            }
        }
        controls.find { it.type == ControlType.MAPBOX_LAYER_FILTER.value }?.let {
            filterMenuItem = createBadgedMenuItem(
                title = appContext.getString(R.string.filter),
                iconDrawable = Icon(
                    "assets://filter",
                    appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                ).drawable
            ) {
                viewModel.layerFilterTree.value?.showFilterDialog?.invoke()
            }
        }
    }

    override fun onDestroyView() {
        // Views in the info frame are removed before the base class tears down the view.
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        super.onDestroyView()
    }

    companion object {
        /**
         * The section is stored as a Serializable and read back in onActivityCreated. The flag is
         * read in showFeatureBottomSheet.
         */
        fun newInstance(section: SectionBrief, singleChoice: Boolean = false): AdvancedMapFragment =
            AdvancedMapFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("BUNDLE_KEY_SECTION", section)
                    putBoolean(SINGLE_CHOICE, singleChoice)
                }
            }

        const val SINGLE_CHOICE = "SINGLE_CHOICE"
    }

    /**
     * One record per GeoJSON source; url holds the entry parsed from the section's array
     * parameter.
     */
    inner class GeoJsonMapData {
        var url: String? = null
        var geojsonData: String? = null
    }
}
