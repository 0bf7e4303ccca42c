/*
 * Robolectric tests that open each screen or dialog through MainActivity's NavigationController
 * and check it by its visible texts. Views are collected from the activity window plus the latest
 * dialog that is showing. waitFor idles the main looper between checks, and open and
 * backToDashboard assert on what was waited for. Several tests seed or read the stub server's
 * handlers for reports, editor items, bookings and ratings, to check what the screens sent. DB and
 * CityguidePrefs hold app state that the screens under test read and change.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.EditorHandler
import stubserver.PreparatorHandler
import stubserver.RatingHandler
import stubserver.ReportHandler
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** NavigationController's screens and dialogs from MainActivity's dashboard: each shows its content, back returns. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class NavigationScreensTest {

    private lateinit var activity: MainActivity
    private val nav: NavigationController get() = activity.navigator
    /**
     * The fragment currently in the activity's container, used to tell when back has reached
     * DashboardFragment.
     */
    private val shownFragment get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    @Before
    fun start() {
        StubServer.start()
        PreparatorHandler.load()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { shown("Akce") }
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * A dialog counts only while it is showing; a dismissed latest dialog is left out.
     */
    private fun roots() = listOf(activity.window.decorView) + listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun texts() = roots().flatMap { views(it) }.filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun shown(text: String) = texts().any { it.contains(text) }

    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    private fun tap(text: String) {
        waitFor { shown(text) }
        // Unlike the tap in the city services tests, this matches by prefix and takes the first
        // view. A bare "○ " therefore picks the first such entry, and dialogs are searched too.
        val v = roots().flatMap { views(it) }.first { it is TextView && it.isShown && it.text.toString().startsWith(text) }
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun open(text: String, how: NavigationController.() -> Unit) {
        nav.how()
        waitFor { shown(text) }
        // Uses the list of visible texts as the failure message, showing what was on screen
        // instead.
        assertTrue(texts().toString(), shown(text))
    }

    private fun backToDashboard() {
        activity.onBackPressed()
        waitFor { shownFragment is DashboardFragment }
        assertTrue(shownFragment is DashboardFragment)
    }

    /**
     * Counts only shown EditTexts in the activity window, in tree order; dialogs are skipped.
     */
    private fun type(index: Int, text: String) = views(activity.window.decorView).filterIsInstance<EditText>().filter { it.isShown }[index].setText(text)

    private fun item(guid: Long, title: String, vararg attrs: Pair<Int, String>) = ItemFull().apply {
        this.guid = guid
        this.title = title
        // Attribute ids are guid*10 plus the position. For example, item(401, ..., 5 to "12", 4 to
        // "3") gets ids 4010 and 4011 with order 0 and 1. Each pair gives one attribute's type and
        // value.
        attributes = attrs.mapIndexed { i, (type, value) -> Attribute(guid * 10 + i, guid, null, null, null, i, null, type, value, null) }
    }

    @Test
    fun tutorialPagesLeadToDashboard() {
        open("Na hlavní obrazovce najdete") { navigateToTutorial() }
        tap("Pokračovat")
        waitFor { shown("Mapa ukáže místa") }
        tap("Pokračovat")
        tap("Pokračovat")
        waitFor { shownFragment is DashboardFragment }
        assertTrue(shownFragment is DashboardFragment)
    }

    @Test
    fun myDefectsListOpensDefect() {
        CityguidePrefs.instanceIdFromToken = "defects-user"
        // The report's userId matches the instance id set above, so it appears in this user's
        // list.
        ReportHandler.REPORTS.add(mutableMapOf<String, Any>("name" to "Rozbitá lavička", "desc" to "Chybí dvě prkna", "address" to "Lužiny", "userId" to "defects-user"))
        open("Rozbitá lavička") { navigateToDefects2() }
        tap("Rozbitá lavička")
        waitFor { shown("Chybí dvě prkna") }
        assertTrue(shown("Lužiny"))
        activity.onBackPressed()
        waitFor { shown("Moje závady") && shown("Rozbitá lavička") }
        // Back from the detail returns to the list, not to the dashboard.
        assertTrue(shown("Rozbitá lavička") && !shown("Chybí dvě prkna"))
        backToDashboard()
    }

    @Test
    fun settingsLocalizedNotificationsDialog() {
        open("Oznámení podle polohy: vypnuto") { navigateToSettings() }
        tap("Oznámení podle polohy")
        // Confirming the dialog turns the option on, as the changed label then shows.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { shown("Oznámení podle polohy: zapnuto") }
        assertTrue(shown("Oznámení podle polohy: zapnuto"))
        backToDashboard()
    }

    @Test
    fun settingsCleanDatabase() {
        open("Smazat data aplikace") { navigateToSettings() }
        assertFalse(DB.itemDao().getAllGuids().isEmpty())
        tap("Smazat data aplikace")
        // Polling covers the clearing that finishes after the tap returns.
        waitFor { DB.itemDao().getAllGuids().isEmpty() }
        assertTrue(DB.itemDao().getAllGuids().isEmpty())
    }

    @Test
    fun settingsCleanAndLoadImportsAgain() {
        // Dev mode is set before settings open, and the test then expects the clean-and-reload
        // entry to be listed.
        activity.getSharedPreferences("dev_prefs", 0).edit().putBoolean("DEV_MODE", true).commit()
        open("Smazat data a načíst znovu") { navigateToSettings() }
        tap("Smazat data a načíst znovu")
        waitFor { shownFragment is DashboardFragment }
        assertTrue(shownFragment is DashboardFragment)
        // Back on the dashboard the items are present again, so the import ran after the clearing.
        assertFalse(DB.itemDao().getAllGuids().isEmpty())
    }

    @Test
    fun videoScreenPlaysCityVideo() {
        nav.navigateToVideo()
        ShadowLooper.idleMainLooper()
        // The screen's root view is the VideoView itself.
        val video = shownFragment!!.requireView() as VideoView
        assertEquals(activity.getString(R.string.video_url), shadowOf(video).videoURIString)
        backToDashboard()
    }

    @Test
    fun profileNotVerifiedLoadsMplaCardAfterSignIn() {
        FirebaseAuth.getInstance().signOut()
        open("Nejste přihlášeni") { navigateToProfileNotVerifiedLoadMplaCard() }
        assertTrue(shown("Platební karta MPLA se načte po přihlášení."))
        assertTrue(nav.geProfileFragment() != null)
        backToDashboard()
    }

    @Test
    fun debugIconsListAppDrawables() {
        open("account_convert") { navigateToDebugIcon() }
        backToDashboard()
    }

    @Test
    fun editorItemCreatedThenRenamed() {
        CityguidePrefs.instanceIdFromToken = "editor-user"
        open("Nová položka") { navigateToEditorItemFragment(ItemType.DEFAULT, "lavicky", hashMapOf("b" to "Lavičky")) }
        type(0, "Lavička u hřiště")
        // Chooses the category option whose label comes from the map passed above.
        tap("○ Lavičky")
        tap("Uložit")
        waitFor { shownFragment is DashboardFragment }
        // ITEMS keeps each item's fields with the title at index 1. The last entry with this title
        // is the one just saved.
        val id = EditorHandler.ITEMS.entries.last { it.value[1] == "Lavička u hřiště" }.key
        // Opening with an existing id shows the edit form for that item.
        open("Upravit položku") { navigateToEditorItemFragment(EditorItem(id, "editor-user", "Lavička u hřiště"), null) }
        type(0, "Lavička u pískoviště")
        tap("Uložit")
        waitFor { shownFragment is DashboardFragment }
        assertEquals("Lavička u pískoviště", EditorHandler.ITEMS[id]!![1])
    }

    @Test
    fun busStopDepartures() {
        nav.navigateToDeparts(item(2601, "Lužiny", 8 to "7"))
        waitFor { shown("→") || shown("Dnes již žádné odjezdy") }
        assertTrue(texts().toString(), shown("→ Na Knížecí") || shown("Dnes již žádné odjezdy"))
        backToDashboard()
    }

    @Test
    fun bookingBooksFreeSlot() {
        open("Vyberte den a volný čas") { navigateToBookings(item(401, "Úřad městské části Praha 13", 5 to "12", 4 to "3")) }
        tap("○ ")
        tap("○ 08:00")
        type(0, "Jana Nováková")
        type(1, "jana@example.org")
        type(2, "777123456")
        tap("Rezervovat")
        waitFor { shown("Rezervace přijata") }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { shownFragment is DashboardFragment }
        assertTrue(shownFragment is DashboardFragment)
    }

    @Test
    fun bookingSlotTakenMeanwhileIsRefused() {
        open("Vyberte den a volný čas") { navigateToBookings(item(402, "Sběrný dvůr", 5 to "12", 4 to "3")) }
        tap("○ ")
        tap("○ 08:30")
        // Strips the two-character "● " marker to get the chosen day for the direct reservation
        // request.
        val day = texts().first { it.startsWith("● ") }.substring(2)
        (URL(StubServer.URL + "api/booking/reserve?name=Petr&email=petr@example.org&time=08:30&attributeItem=402&day=$day").openConnection() as HttpURLConnection).responseCode
        type(0, "Jana Nováková")
        type(1, "jana@example.org")
        type(2, "777123456")
        tap("Rezervovat")
        waitFor { ShadowToast.getTextOfLatestToast() == "Tento termín je již obsazen" }
        // After the refusal, the times are reloaded without 08:30.
        waitFor { shown("○ 09:00") && !shown("08:30") }
        assertEquals("Tento termín je již obsazen", ShadowToast.getTextOfLatestToast())
        assertFalse(texts().toString(), shown("08:30"))
    }

    @Test
    fun surveyDetailSendsAnswers() {
        open("Co byste v parku uvítali?") { navigateToSurveyDetailPribram(1601) }
        tap("○ Dětské hřiště")
        tap("○ Občas")
        type(0, "jana@example.org")
        tap("Odeslat")
        waitFor { shown("Děkujeme") }
        assertTrue(shown("Děkujeme"))
        backToDashboard()
    }

    @Test
    fun sectionViewPagerOpensTappedItem() {
        val section = SectionFull().apply { guid = 10; title = "Akce"; items = listOf(item(1, "První akce"), item(2, "Druhá akce")) }
        open("Druhá akce") { navigateToSectionViewPager(2, section) }
        // The first item's title is found as well, so the pager lays out more than the opened
        // page.
        assertTrue(shown("První akce"))
        backToDashboard()
    }

    @Test
    fun loggerShowsAppLog() {
        open(activity.getString(R.string.logger_empty)) { navigateToLogger() }
        backToDashboard()
    }

    @Test
    fun leaveAppDialogOpensLinkInBrowser() {
        val url = "http://127.0.0.1:18765/files/content/uredni-hodiny.pdf"
        // Registers an activity for VIEW intents with this link, so starting the intent resolves.
        // The next started activity then carries the link as its data.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        nav.navigate(SectionBrief().apply { this.url = url }, true)
        waitFor { shown("Opouštíte aplikaci") }
        assertTrue(shown(url))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun externalAppOpensWithoutDialogInThisFlavour() {
        var opened = false
        // In this build, the callback runs at once and no leave dialog fragment is added.
        nav.navigateWithExternalAppLeaveDialog { opened = true }
        assertTrue(opened)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("external_leave_dialog") == null)
    }

    @Test
    fun mpRatingSentForSignedInUser() {
        FirebaseAuth.getInstance().signInAnonymously()
        var refreshed = false
        // The delegate's refresh records that the dialog finished after sending.
        nav.navigateToMpRatingDialogFragment(77, object : IMpRefreshDelegate { override fun refresh() { refreshed = true } })
        waitFor { shown("Hodnotit") }
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<RatingBar>().first().rating = 3f
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { refreshed }
        // The stub keeps ratings per item id; item 77 should hold exactly one rating of 3.
        assertEquals(listOf(3), RatingHandler.MP_RATINGS[77L])
    }

    @Test
    fun devDialogRenamesDevice() {
        val delegate = object : IDevModeDelegate {}
        nav.navigateToDevDialogFragment(delegate, "86", "http://127.0.0.1:18765/preparator/praha13.json", activity)
        waitFor { shown("Importer URL: http://127.0.0.1:18765/preparator/praha13.json") }
        tap("Název zařízení:")
        waitFor { shown("Zadejte název") }
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText("Tablet radnice")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { shown("Název zařízení: Tablet radnice") }
        assertEquals("Tablet radnice", CityguidePrefs.getInstanceName())
        // turned, the dialog has lost its rows: it closes rather than show only its title
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A second activity whose dialog is already open before it is recreated.
        turned.get().navigator.navigateToDevDialogFragment(delegate, "86", "http://127.0.0.1:18765/preparator/praha13.json", turned.get())
        ShadowLooper.idleMainLooper()
        // Recreation builds the dialog fragment anew without the rows passed to newInstance, so
        // DevDialogFragment.onCreate finds none and dismisses it.
        turned.recreate()
        ShadowLooper.idleMainLooper()
        assertNull(turned.get().supportFragmentManager.findFragmentByTag("debug_dialog"))
        // Takes the second activity through pause, stop and destroy.
        turned.pause().stop().destroy()
    }
}
