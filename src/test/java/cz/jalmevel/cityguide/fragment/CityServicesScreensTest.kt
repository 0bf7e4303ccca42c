/*
 * Robolectric tests that drive MainActivity through navigator URLs and act as a user would. Views
 * are found by their visible text or input hint, by walking the window's view tree and, for
 * checks, the latest showing dialog's tree. Taps go to the nearest clickable ancestor, and waitFor
 * idles the main looper until a condition holds. Each test then asserts on the screen or on what
 * the stub server's handlers recorded. The tall screen qualifier lets long lists and forms lay out
 * at once, so their rows are in the tree.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.MarketplaceHandler
import stubserver.PreparatorHandler
import stubserver.StubServer
import stubserver.TicketsHandler

/** Ticketing Profi, a geolocated survey, the marketplace, participatory campaigns and the praha13 profile, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class CityServicesScreensTest {

    private lateinit var activity: MainActivity

    /**
     * Each test starts with the stub server running, the preparator data loaded, no saved
     * ticketing response, no stored user and fine location granted. The screens that read the
     * device position can therefore do so.
     */
    @Before
    fun start() {
        StubServer.start()
        PreparatorHandler.load()
        TicketProfiPrefs.response = null
        CityguidePrefs.setUserInfo(null)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { shown("Akce") }
    }

    /**
     * Walks depth-first, each parent before its children, starting at the window's decor view by
     * default.
     */
    private fun views(v: View = activity.window.decorView): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Matches a substring of a TextView's text or, for a TextInputLayout, of its hint. Only shown
     * views count.
     */
    private fun shown(text: String) = (views() + dialogViews()).any {
        it.isShown && ((it as? TextView)?.text ?: (it as? TextInputLayout)?.hint)?.toString()?.contains(text) == true
    }

    private fun dialogViews() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { views(it.window!!.decorView) }.orEmpty()

    /**
     * Runs up to 500 rounds of about 10 ms each. It never fails by itself, so callers assert
     * afterwards. Once the condition holds, the remaining rounds only re-check it.
     */
    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    private fun open(url: String, text: String) {
        activity.navigator.navigate(url)
        waitFor { shown(text) }
    }

    private fun tap(text: String) {
        waitFor { shown(text) }
        // Takes an exact text match and, among equal labels, the last one in tree order. This
        // search covers only the activity window, not dialogs.
        val v = views().last { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs from the label through its parents to the first view with a click listener and
        // clicks that one.
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun type(hint: String, text: String) {
        // Needs a shown input layout whose hint equals the given text exactly; otherwise first
        // throws.
        views().filterIsInstance<TextInputLayout>().first { it.isShown && it.hint == hint }.editText!!.setText(text)
        ShadowLooper.idleMainLooper()
    }

    private fun menu(title: String) {
        val menu = views().filterIsInstance<Toolbar>().last { it.isShown }.menu
        ((0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == title } as MenuItemImpl).invoke()
        ShadowLooper.idleMainLooper()
    }

    private fun dialogButton() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns an empty list while the style is not loaded or the source is missing, so waitFor can
     * keep polling it.
     */
    private fun features(map: MapView, source: String) = map.getMapboxMap().getStyle()?.getSourceAs<GeoJsonSource>(source)?.features.orEmpty()

    private fun tapMap(map: MapView, point: Point) {
        // Converts the coordinate to screen pixels and sends a down and an up 50 ms apart at that
        // point, which the map reads as a tap.
        val p = map.getMapboxMap().pixelForCoordinate(point)
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y.toFloat(), 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
        ShadowLooper.idleMainLooper()
    }

    private fun moveTo(lat: Double, lon: Double) {
        val lm = activity.getSystemService(LocationManager::class.java)
        // Simulates a fresh 5 m fix on the GPS provider, the provider MpItemCreateFragment reads
        // its last known location from.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis() })
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun ticketingProfi_signInSeeTicketsByStateFilterOpenAndChangeOne() {
        open("cityguide://ticketing_profi_login", "Přihlásit")
        val login = views().first { it is TextView && it.text.toString() == "Přihlásit" }
        // Sign-in stays disabled until both the email and the password are filled in.
        assertFalse(login.isEnabled)
        type("Email", "profi@praha13.example")
        type("Heslo", "profi13")
        assertTrue(login.isEnabled)
        tap("Přihlásit")
        waitFor { shown("Jste přihlášeni") }
        assertTrue(shown("Jste přihlášeni"))

        activity.navigator.navigate("cityguide://ticketing_profi")
        waitFor { views().any { it is MapView } }
        val map = views().filterIsInstance<MapView>().first()
        waitFor { features(map, "SYMBOL_BASIC_SOURCE_ID").size == 4 }
        val style = map.getMapboxMap().getStyle()!!
        // Markers 101 and 103 are drawn with different images.
        assertFalse(style.getStyleImage("MAP_MARKER_SYMBOL_BASIC_101")!!.sameAs(style.getStyleImage("MAP_MARKER_SYMBOL_BASIC_103")))

        menu("Filtr")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        dialogButton()
        val resolved = features(map, "SYMBOL_BASIC_SOURCE_ID")
        assertEquals(listOf("103"), resolved.map { it.getStringProperty("PROPERTY_GUID") })

        tapMap(map, resolved[0].geometry() as Point)
        waitFor { shown("Tiket 103") }
        assertTrue(shown("Stav: Vyřešený"))
        // Changing the ticket's state takes it out of the filtered set, so the map source ends up
        // empty.
        tap("Změnit stav: Nový")
        waitFor { features(map, "SYMBOL_BASIC_SOURCE_ID").isEmpty() }
        assertTrue(features(map, "SYMBOL_BASIC_SOURCE_ID").isEmpty())
    }

    @Test
    fun geolocatedSurvey_unlocksInsideItsRadiusNotOutside() {
        open("cityguide://survey2?id=s1", "Ověřit polohu")
        tap("Ověřit polohu")
        waitFor { views().any { it is MapView } }
        // the user looks elsewhere and comes back to the map, which still offers the check
        open("cityguide://marketplace?slug=bazar", "Dětské kolo")
        activity.onBackPressed()
        waitFor { views().any { it is MapView && it.isShown } }
        // This fix and the next differ by about 0.011° of latitude, roughly 1.2 km. The first
        // fails the check and the second passes.
        moveTo(50.0600, 14.3268)
        tap("Ověřit polohu")
        waitFor { shown("Neúspěšné odemčení ankety") }
        assertTrue(shown("Neúspěšné odemčení ankety"))
        dialogButton()

        // There is no second tap here: the new fix alone brings up the success dialog.
        moveTo(50.0489, 14.3270)
        waitFor { shown("Úspěšné odemčení ankety") }
        dialogButton()
        waitFor { shown("Jaké prvky by hřiště mělo mít?") }
        type("Jaké prvky by hřiště mělo mít?", "Lanovka")
        type("Pro jaký věk?", "6-12")
        tap("Odeslat")
        waitFor { TicketsHandler.ANSWERS["s1"].orEmpty().isNotEmpty() }
        // Answers are stored per survey id, and q1 holds the text typed for the first question.
        assertEquals("Lanovka", TicketsHandler.ANSWERS["s1"]!![0]["q1"].asString)
        open("cityguide://marketplace?slug=bazar", "Dětské kolo")
        activity.onBackPressed()
    }

    @Test
    fun marketplace_listsItemsAndCreatesOne() {
        FirebaseAuth.getInstance().signInAnonymously()
        open("cityguide://marketplace?slug=bazar", "Dětské kolo")
        assertTrue(shown("Hledám hlídání psa"))
        // The fix is set before the form opens, so send picks it up; the stored latitude checked
        // below shows this.
        moveTo(50.0530, 14.3350)
        menu("Přidat")
        waitFor { shown("Nová položka") }
        type("Název", "Lyže 120 cm")
        type("Cena", "500 Kč")
        tap("Nabídka")
        tap("Přidat")
        waitFor { shown("Lyže 120 cm") && !shown("Nová položka") }
        assertTrue(shown("Nabídka · 500 Kč"))
        // Two seeded items plus the new one, so the new item sits at index 2. Its latitude is the
        // simulated fix, not the default place.
        assertEquals(3, MarketplaceHandler.SECTIONS["bazar"]!!.getAsJsonArray("items").size())
        assertEquals(50.0530, MarketplaceHandler.SECTIONS["bazar"]!!.getAsJsonArray("items")[2].asJsonObject["location"].asJsonObject["latitude"].asDouble, 1e-6)
        // Moje: the user's own items, here the one just added; back returns to the whole list
        menu("Moje")
        waitFor { shown("Moje bazar") && shown("Lyže 120 cm") }
        assertTrue(shown("Lyže 120 cm") && !shown("Dětské kolo"))
        activity.onBackPressed()
        waitFor { shown("Dětské kolo") }
        assertTrue(shown("Dětské kolo"))
    }

    @Test
    fun marketplaceMap_showsItemsAndOpensOne() {
        open("cityguide://marketplace?slug=bazar", "Dětské kolo")
        menu("Mapa")
        waitFor { views().any { it is MapView } }
        val map = views().filterIsInstance<MapView>().first()
        waitFor { features(map, "SYMBOL_BASIC_SOURCE_ID").size >= 2 }
        // The feature with guid 1 is the marker of the item whose description is checked next.
        val bike = features(map, "SYMBOL_BASIC_SOURCE_ID").first { it.getStringProperty("PROPERTY_GUID") == "1" }
        tapMap(map, bike.geometry() as Point)
        waitFor { shown("Kolo pro děti 5-8 let, zachovalé.") }
        assertTrue(shown("Kolo pro děti 5-8 let, zachovalé."))
    }

    @Test
    fun participatoryList_opensACampaign() {
        open("cityguide://participatory", "Participativní rozpočet 2025")
        tap("Participativní rozpočet 2025")
        waitFor { shown("Kampaň participativní rozpočet 2025") }
        assertTrue(shown("Popis projektu"))
    }

    @Test
    fun praha13Profile_registersAndLogsIn() {
        open("cityguide://profile", "Registrovat")
        tap("Registrovat")
        waitFor { shown("Příjmení") }
        type("E-mail", "novak@praha13.example")
        type("Heslo", "tajne")
        type("Jméno", "Jan")
        type("Příjmení", "Novák")
        type("Telefon", "777000111")
        tap("Registrovat")
        waitFor { shown("Přihlaste se") }
        type("E-mail", "novak@praha13.example")
        type("Heslo", "tajne")
        tap("Přihlásit")
        waitFor { shown("Odhlásit") }
        // Login stores the profile, so its surname can be read back from the preferences.
        assertEquals("Novák", CityguidePrefs.getUserInfo()!!.surname)
        assertTrue(shown("777000111"))

        // signed out, the form's fields (shown where the profile's read-only ones were) take typing again
        tap("Odhlásit")
        dialogButton()
        waitFor { shown("Přihlaste se") }
        val email = views().filterIsInstance<TextInputLayout>().first { it.isShown && it.hint == "E-mail" }.editText!!
        // The field is editable again and still holds the email typed at login.
        assertTrue(email.isFocusableInTouchMode)
        assertEquals("novak@praha13.example", email.text.toString())
    }
}
