/*
 * Opens item details from MainActivity's dashboard under Robolectric and checks what they show and
 * do: the parts of several item kinds, favourites with undo, sharing, rating after signing in,
 * deleting an own editor item and planning cleaning reminders through WorkManager. Helpers find
 * shown TextViews by text or views by content description, click the nearest clickable ancestor
 * and idle the main looper so posted work runs. StubServer's handlers answer requests, and tests
 * check their recorded ratings and editor items besides the screen. Each test begins with Firebase
 * signed out, so rating first asks the user to sign in.
 */
package cz.jalmevel.cityguide.fragment

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EditorItem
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubserver.EditorHandler
import stubserver.PreparatorHandler
import stubserver.RatingHandler
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** An item's detail from the dashboard: its parts, favourite, rating, deleting an own editor item, cleaning reminders. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class DetailFragmentTest {

    private lateinit var activity: MainActivity

    @Before
    fun start() {
        StubServer.start()
        PreparatorHandler.load()
        // Signed out before the activity starts, so rating an item meets the signed-out dialog
        // first.
        FirebaseAuth.getInstance().signOut()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { shown("Akce") }
    }

    /**
     * Depth-first list of a view and all its descendants, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Texts of shown TextViews only; failing assertions print this list to show what was on
     * screen.
     */
    private fun texts() = views(activity.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Substring match, so a part is found even inside a longer text.
     */
    private fun shown(text: String) = texts().any { it.contains(text) }

    /**
     * Up to 500 rounds of idling the main looper plus a 10 ms sleep, about 5 seconds in all; it
     * never fails by itself, the assertion after it does.
     */
    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    private fun tap(text: String) {
        waitFor { shown(text) }
        // Takes the first exact match in tree order and clicks its nearest ancestor with a click
        // listener, since the label itself often has none.
        val v = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Serves icon actions such as favourite, share and delete, which carry a content description
     * but no text.
     */
    private fun tapDescribed(description: String) {
        views(activity.window.decorView).first { it.isShown && it.contentDescription == description }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * which is a DialogInterface button constant; only the positive one is used in these tests.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Taps the section on the dashboard, then the item in its list, and waits until the container
     * holds a DetailFragment showing the item's title; two backs then return to the dashboard.
     */
    private fun openDetail(section: String, item: String) {
        tap(section)
        tap(item)
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is DetailFragment && shown(item) }
    }

    @Test
    fun detailShowsAllPartsOfEachItemKind() {
        openDetail("Akce", "Farmářské trhy")
        for (part in listOf("Zelenina, sýry a pečivo", "Otevírací doba", "So 8:00–12:00", "Ochutnávka sýrů v 10:00", "Slevové kódy",
                "TRHY10", "Místa", "Běh Centrálním parkem", "Jana Nováková", "Správkyně trhů", "Hodnocení", "Hodnotit")) {
            // Each part waits on its own, since parts filled by later requests can appear after
            // the title; the message lists every shown text.
            waitFor { shown(part) }
            assertTrue("$part in ${texts()}", shown(part))
        }
        // Two backs: the detail, then the section list.
        activity.onBackPressed()
        activity.onBackPressed()
        openDetail("Radnice", "Parkoviště Lužiny")
        // "free/total": the free spots in words, the bar filled with the occupied ones
        for (part in listOf("12 volných míst", "Platby", "Zaplatit QR kódem", "Zaplatit SMS", "Sklo 75 %")) assertTrue(part, shown(part))
        // QR payment shows an account and an amount with two decimals and the currency code.
        tap("Zaplatit QR kódem")
        waitFor { shown("123456789/0800") }
        assertTrue(texts().toString(), shown("40.00 CZK"))
        // Three backs: the payment screen, the detail and the section list.
        activity.onBackPressed()
        activity.onBackPressed()
        activity.onBackPressed()
        // contacts of types 1-3 are shown; the data box (type 4) is left out and the detail still shows
        openDetail("Radnice", "Úřad městské části Praha 13")
        for (part in listOf("Kontaktní informace", "Telefon", "E-mail", "Web")) assertTrue(part, shown(part))
        assertFalse(shown("Datová schránka"))
        activity.onBackPressed()
        activity.onBackPressed()
        openDetail("Radnice", "Sběrný dvůr Butovická")
        // Each container kind is its own line, starting with a bullet.
        for (part in listOf("Druhy kontejnerů", "● Směsný odpad", "● Plasty", "● Papír")) assertTrue(part, shown(part))
    }

    @Test
    fun favouriteAndUndo() {
        openDetail("Akce", "Farmářské trhy")
        // Adding puts the item's guid 1004 into CityguidePrefs.favoriteItems at once, and the undo
        // action removes it again.
        tapDescribed(activity.getString(R.string.access_favourites_add))
        assertTrue(CityguidePrefs.favoriteItems.contains(1004L))
        tap(activity.getString(R.string.undo))
        assertFalse(CityguidePrefs.favoriteItems.contains(1004L))
    }

    @Test
    fun shareSharesTheShownItemOnce() {
        // the phone is online, and an app takes shared text
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val chat = ComponentName("org.example.chat", "org.example.chat.Share")
        // Registers one activity that takes plain-text ACTION_SEND, so a send chooser has a target
        // to start.
        shadowOf(activity.packageManager).addActivityIfNotPresent(chat)
        shadowOf(activity.packageManager).addIntentFilterForActivity(chat, IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain"); addCategory(Intent.CATEGORY_DEFAULT) })
        // Waits for a started activity, takes it off Robolectric's queue and reads the text from
        // the chooser's inner EXTRA_INTENT; with nothing started it returns null after the wait,
        // which is how the last call proves one share per tap.
        val shared = { waitFor { shadowOf(activity).peekNextStartedActivity() != null }; shadowOf(activity).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT) }
        openDetail("Radnice", "Úřad městské části Praha 13")
        tapDescribed("Sdílet")
        // The shared text is a link ending in the item's guid, 401 for the office.
        assertEquals("http://127.0.0.1:18765/link/401", shared())
        activity.onBackPressed()
        activity.onBackPressed()
        // the view model still holds the office: the detail shares its own item, and one tap shares once
        openDetail("Akce", "Farmářské trhy")
        tapDescribed("Sdílet")
        // 1004 rather than 401 shows the share used the item on screen, not the one the view model
        // held before.
        assertEquals("http://127.0.0.1:18765/link/1004", shared())
        assertEquals(null, shared())
    }

    @Test
    fun rateAfterSigningIn() {
        openDetail("Akce", "Farmářské trhy")
        tap("Hodnotit")
        // While signed out, the rating action opens a dialog titled "Nejste přihlášeni", whose
        // positive button leads to the login screen.
        assertTrue(views(ShadowDialog.getLatestDialog().window!!.decorView).any { (it as? TextView)?.text == "Nejste přihlášeni" })
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { shown("Nejste přihlášeni. Přihlaste se ke svému účtu.") }
        // The first two shown EditTexts on the login screen are taken as email and password, in
        // that order.
        views(activity.window.decorView).filterIsInstance<EditText>().filter { it.isShown }.let {
            it[0].setText("jana@example.cz")
            it[1].setText("tajne-heslo")
        }
        tap("Přihlásit")
        // After login the app returns to the detail, where rating now opens the rating dialog.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is DetailFragment }
        tap("Hodnotit")
        val dialog = ShadowDialog.getLatestDialog()
        // Four stars and a comment are set in the rating dialog before it is confirmed.
        views(dialog.window!!.decorView).filterIsInstance<RatingBar>().first().rating = 4f
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText("Výborné sýry")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { shown("Výborné sýry") && shown("(1 hodnocení)") }
        // RatingHandler keeps ratings under an item key; the first stored rating's first field is
        // the star count as text.
        assertEquals("4", RatingHandler.RATINGS["item-1004"]!![0][0])
        assertTrue(texts().toString(), shown("(1 hodnocení)") && shown("Výborné sýry"))
    }

    @Test
    fun deleteOwnEditorItem() {
        // The same id is the item's creator below, which makes the item the user's own.
        CityguidePrefs.instanceIdFromToken = "user-7"
        // Creates the item on the server with a direct POST; the id is read as everything after
        // "id": with the closing brace trimmed, so it must be the reply's last field.
        val id = (URL(StubServer.URL + "editor/items?parent_section=6").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("{\"creator\":\"user-7\",\"title\":\"Moje lavička\"}".toByteArray()) }
            inputStream.bufferedReader().readText().substringAfter("\"id\":").trimEnd('}').toInt()
        }
        // Builds the item by hand: guid -1, the server id carried in originaEditorItem, and
        // section 6 matching the POST's parent_section.
        val item = ItemFull().apply {
            guid = -1
            title = "Moje lavička"
            originaEditorItem = EditorItem(id, "user-7", "Moje lavička")
            parentSectionBrief = SectionBrief(6, "Tipy občanů", 1, 0)
        }
        // Opens the detail directly, not from the dashboard.
        activity.navigator.navigateToDetail(item)
        waitFor { shown("Moje lavička") }
        tapDescribed("Smazat")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { ShadowToast.getTextOfLatestToast() == "Úspěšně smazáno" }
        assertEquals("Úspěšně smazáno", ShadowToast.getTextOfLatestToast())
        // The handler's store no longer holds the id, so the delete reached the server.
        assertFalse(EditorHandler.ITEMS.containsKey(id))
    }

    @Test
    fun blockCleaningReminderPlannedThenCancelled() {
        openDetail("Čištění ulic", "Blokové čištění – Lýskova")
        // the user looks at another screen first and comes back to the detail
        activity.navigator.navigate("cityguide://participatory")
        activity.onBackPressed()
        waitFor { shown("Upozornit na čištění") }
        tap("Upozornit na čištění")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Only unfinished work tagged with the item's guid, so cancelled or finished reminders
        // drop out of the count.
        val infos = { WorkManager.getInstance(activity).getWorkInfosByTag("GUID=2901").get().filter { !it.state.isFinished } }
        // in three days: the day before and the day itself; a week before is already past
        waitFor { infos().size == 2 }
        assertEquals(2, infos().size)
        // Both reminders carry the BLOCK_CLEANING tag and wait in ENQUEUED; neither has run.
        assertTrue(infos().all { it.tags.contains("BLOCK_CLEANING") && it.state == WorkInfo.State.ENQUEUED })

        // Cancelling moves the work to CANCELLED, a finished state, so the filtered list empties.
        tap("Zrušit upozornění na čištění")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { infos().isEmpty() }
        assertTrue(infos().isEmpty())
        // The button goes back to its offering text once no reminder is planned.
        waitFor { shown("Upozornit na čištění") }
        assertTrue(shown("Upozornit na čištění"))
    }
}
