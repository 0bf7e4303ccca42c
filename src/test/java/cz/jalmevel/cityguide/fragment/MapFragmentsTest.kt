/*
 * Opens map screens from MainActivity's dashboard under Robolectric and checks what the Mapbox
 * style holds: which items sit in which GeoJSON source, their marker images, layer visibility and
 * the style URI. Taps are real touch events at the pixel of a coordinate, so they pass through the
 * map's own click handling, and results are read from the bottom sheet, the fragment's child
 * fragments or its view model. shownMap and guids read the fragment and style again on each call,
 * since loading or switching a style replaces sources. PickerParent hosts LocationPickerFragment
 * the way a form would and records the point handed back.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.viewModel.ITEMS_PARKING
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.PreparatorHandler
import stubserver.StubServer

/** The map screens from the dashboard: a section's items on the map, a tap opens the detail, the layer filter, the style switch, the location picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class MapFragmentsTest {

    private lateinit var activity: MainActivity

    @Before
    fun start() {
        StubServer.start()
        PreparatorHandler.load()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { shown("Akce") }
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Exact text match, optionally limited to a subtree such as the bottom sheet or a dialog, so
     * the same text elsewhere does not count.
     */
    private fun shown(text: String, root: View = activity.window.decorView) = views(root).any { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * Up to 500 rounds of idling the main looper and a 10 ms sleep, about 5 seconds, without
     * failing by itself.
     */
    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    private fun tap(text: String, root: View = activity.window.decorView) {
        waitFor { shown(text, root) }
        // Takes the first shown exact match under root and clicks its nearest ancestor with a
        // click listener.
        val v = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * One event whose down time and event time are both now; action picks down, move or up.
     */
    private fun touch(view: View, x: Float, y: Float, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * A down and an up at the same pixel with no move between them, which the map reads as a tap.
     */
    private fun tapMap(mapView: MapView, at: Point) {
        val p = mapView.getMapboxMap().pixelForCoordinate(at)
        touch(mapView, p.x.toFloat(), p.y.toFloat(), MotionEvent.ACTION_DOWN)
        touch(mapView, p.x.toFloat(), p.y.toFloat(), MotionEvent.ACTION_UP)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Waits for the map fragment in the main container, then returns it together with the
     * MapboxMap of its map view.
     */
    private fun shownMap(): Pair<MapBoxMapFragment, MapboxMap> {
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is MapBoxMapFragment }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as MapBoxMapFragment
        return fragment to fragment.requireView().findViewById<MapView>(R.id.mapBoxMapView).getMapboxMap()
    }

    /**
     * Source ids are the layer name plus "_SOURCE_ID", so "SYMBOL_BASIC" reads
     * "SYMBOL_BASIC_SOURCE_ID"; the list is empty until the style and source exist.
     */
    private fun MapboxMap.guids(layer: String) =
        getStyle()?.getSourceAs<GeoJsonSource>("${layer}_SOURCE_ID")?.features?.map { it.getNumberProperty("PROPERTY_GUID").toLong() }.orEmpty()

    private fun openSectionMap(): MapboxMap {
        tap("Mapa úřadu")
        val (_, map) = shownMap()
        // Parking features arriving are the sign that the section's items have reached the map.
        waitFor { map.guids("SYMBOL_PARKING_LAYER").isNotEmpty() }
        return map
    }

    @Test
    fun sectionMapShowsItsItemsInTheirLayers() {
        val map = openSectionMap()
        // Each item lands in one layer by its kind: 401 basic, 402 container, 403 parking.
        assertEquals(listOf(401L), map.guids("SYMBOL_BASIC"))
        assertEquals(listOf(402L), map.guids("SYMBOL_CONTAINER"))
        assertEquals(listOf(403L), map.guids("SYMBOL_PARKING_LAYER"))
        // each layer's icons under its own prefix
        assertNotNull(map.getStyle()!!.getStyleImage("MAP_MARKER_SYMBOL_PARKING_LAYER_403"))
        assertNotNull(map.getStyle()!!.getStyleImage("MAP_MARKER_SYMBOL_BASIC_401"))
    }

    @Test
    fun tapOnFeatureOpensDetailInBottomSheet() {
        val map = openSectionMap()
        val (fragment, _) = shownMap()
        // Taps only after the progress overlay is gone.
        waitFor { !fragment.requireView().findViewById<View>(R.id.progressLayout).isShown }
        // The office's coordinate; the tap opens its detail inside the bottom sheet.
        tapMap(fragment.requireView().findViewById(R.id.mapBoxMapView), Point.fromLngLat(14.326, 50.0468))
        val sheet = fragment.requireView().findViewById<View>(R.id.bottomSheetFrameLayout)
        waitFor { shown("Úřad městské části Praha 13", sheet) }
        // The detail is a DetailFragment in the map's infoWindowFrameLayout, and the activity
        // toolbar stays hidden while the map shows.
        assertTrue(fragment.childFragmentManager.findFragmentById(R.id.infoWindowFrameLayout) is DetailFragment)
        assertTrue(shown("Úřad městské části Praha 13", sheet))
        assertFalse(activity.findViewById<View>(R.id.toolbar).isShown)
        assertTrue(map.getStyle() != null)
    }

    private fun menuAction(fragment: MapBoxMapFragment, title: String) {
        // Waits for the item because the fragment toolbar's menu can fill after the view appears;
        // performItemAction then runs it as a menu tap would.
        waitFor { fragment.requireView().findViewById<Toolbar>(R.id.fragmentToolbar).menu.let { m -> (0 until m.size()).any { m.getItem(it).title == title } } }
        val menu = fragment.requireView().findViewById<Toolbar>(R.id.fragmentToolbar).menu as MenuBuilder
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }, 0)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun refreshShowsFreeSpotsFromTheParkingService() {
        val map = openSectionMap()
        val (fragment, _) = shownMap()
        menuAction(fragment, "Obnovit")
        // The value "7/40" in the view model's parking list shows the refreshed answer arrived;
        // the cast exposes mapViewModelNew.
        waitFor { (fragment as SectionMapFragment).mapViewModelNew.filtredItems.value?.get(ITEMS_PARKING)?.any { (it as ItemFull).attributes.any { a -> a.value == "7/40" } } == true }
        tapMap(fragment.requireView().findViewById(R.id.mapBoxMapView), Point.fromLngLat(14.3302, 50.0449))
        val sheet = fragment.requireView().findViewById<View>(R.id.bottomSheetFrameLayout)
        // "7/40" shows as "7 volných míst", the number before the slash.
        waitFor { shown("7 volných míst", sheet) }
        assertTrue(shown("7 volných míst", sheet))
        // The refresh replaces the parking feature instead of adding a second one for 403.
        assertEquals(listOf(403L), map.guids("SYMBOL_PARKING_LAYER"))
    }

    @Test
    fun styleSwitchChangesTheStyle() {
        val map = openSectionMap()
        val (fragment, _) = shownMap()
        assertEquals("mapbox://styles/mapbox/streets-v12", map.getStyle()!!.styleURI)
        fragment.requireView().findViewById<View>(R.id.changeMapButton).performClick()
        // The wait also needs the parking features back, because the satellite-streets style comes
        // up without the earlier sources until they are added again.
        waitFor { map.getStyle()?.styleURI == "mapbox://styles/mapbox/satellite-streets-v12" && map.guids("SYMBOL_PARKING_LAYER").isNotEmpty() }
        assertEquals("mapbox://styles/mapbox/satellite-streets-v12", map.getStyle()!!.styleURI)
        assertEquals(listOf(403L), map.guids("SYMBOL_PARKING_LAYER"))
    }

    @Test
    fun layerFilterShowsAndHidesALayer() {
        tap("Mapa městské části")
        val (fragment, map) = shownMap()
        // every layer starts shown, and the dialog shows them ticked
        waitFor { map.getStyle()?.getLayer("lavicky")?.properties?.get("visibility") == "visible" }
        assertEquals("visible", map.getStyle()!!.getLayer("kontejnery")!!.properties["visibility"])
        menuAction(fragment, "Filtr")
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // Two checkboxes, one per layer, both ticked.
        assertTrue(views(dialog).filterIsInstance<CompoundButton>().let { it.size == 2 && it.all { b -> b.isChecked } })
        // The dialog stays open after a tap, so the same root serves both taps, and each tap
        // toggles only "lavicky".
        tap("Lavičky", dialog)
        waitFor { map.getStyle()?.getLayer("lavicky")?.properties?.get("visibility") == "none" }
        assertEquals("none", map.getStyle()!!.getLayer("lavicky")!!.properties["visibility"])
        assertEquals("visible", map.getStyle()!!.getLayer("kontejnery")!!.properties["visibility"])
        tap("Lavičky", dialog)
        waitFor { map.getStyle()?.getLayer("lavicky")?.properties?.get("visibility") == "visible" }
        assertEquals("visible", map.getStyle()!!.getLayer("lavicky")!!.properties["visibility"])
    }

    /** The picker's parent: the defect and event forms are such screens. */
    class PickerParent : BaseFragment(), ILocationPickerFragment {
        /**
         * Set by locationPicked; null until the picker hands a point back.
         */
        var picked: Pair<Double, Double>? = null

        /**
         * The container with the id the picker is added under.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            FrameLayout(requireContext()).apply { id = R.id.locationPickerFrameLayout }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // commitNow adds the picker, starting at 50.05, 14.33, while the parent's view is
            // created, so childFragmentManager already holds it when the test looks.
            childFragmentManager.beginTransaction().add(R.id.locationPickerFrameLayout, LocationPickerFragment.newInstance(50.05, 14.33)).commitNow()
        }

        override fun locationPicked(latitude: Double, longitude: Double) {
            picked = latitude to longitude
        }
    }

    @Test
    fun afterTheStyleMapTheNextScreenHasTheToolbar() {
        tap("Mapa městské části")
        shownMap()
        activity.onBackPressed()
        // After leaving the style map, the next screen's title must reach the activity toolbar.
        activity.navigator.navigate("cityguide://participatory")
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        waitFor { toolbar.title == "Participace" }
        assertEquals("Participace", toolbar.title)
    }

    @Test
    fun locationPickerHandsTheDraggedPointBack() {
        val parent = PickerParent()
        activity.navigator.navigate(parent)
        waitFor { shown("Hotovo") }
        val picker = parent.childFragmentManager.fragments.first() as LocationPickerFragment
        val mapView = picker.requireView().findViewById<MapView>(R.id.mapBoxMapView)
        // The draggable marker exists only once the picker's map is ready.
        waitFor { picker.draggableAnnotation != null }
        val from = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(14.33, 50.05))
        touch(mapView, from.x.toFloat(), from.y.toFloat(), MotionEvent.ACTION_DOWN)
        // Drags from the start pixel 100 px right and 50 px down.
        touch(mapView, from.x.toFloat() + 100, from.y.toFloat() + 50, MotionEvent.ACTION_MOVE)
        touch(mapView, from.x.toFloat() + 100, from.y.toFloat() + 50, MotionEvent.ACTION_UP)
        val moved = picker.draggableAnnotation!!.point
        // On a north-up map right is east and down is south, so longitude rises above 14.33 and
        // latitude falls below 50.05.
        assertTrue(moved.longitude() > 14.33 && moved.latitude() < 50.05)
        tap("Hotovo")
        // "Hotovo" hands the marker's point to the parent through locationPicked, latitude first.
        assertEquals(moved.latitude() to moved.longitude(), parent.picked)
    }
}
