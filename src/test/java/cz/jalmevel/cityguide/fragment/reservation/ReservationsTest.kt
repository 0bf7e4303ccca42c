/*
 * Drives MainActivity through its reservation screens under Robolectric, against a local
 * StubServer that also takes direct HTTP calls from the test. Each test seeds reservations through
 * reserve and call, opens the app with open, then moves through the UI with tap and checks what is
 * visible with shows. Open, tap and shows all poll through waitFor, because the screens load
 * asynchronously. The view helpers read the controller that open sets, so open must run before
 * them, while reserve and call work without it.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.ReservationHandler
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.TimeZone

/** Reservations from MainActivity: venues, a venue, my reservations, paying, cancelling, the price list; the stand-in keeps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ReservationsTest {

    /**
     * Set by open; reading activity before open runs throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /**
     * Starts the stub server, then builds and resumes MainActivity and waits for the dashboard. It
     * then navigates to the deep link and waits until the container shows some text other than the
     * loading message; url defaults to the reservations list.
     */
    private fun open(url: String = "cityguide://reservations") {
        StubServer.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { activity.navigator.isDashboardAdded() }
        activity.navigator.navigate(url)
        waitFor { texts().isNotEmpty() && "Nacitani rezervaci..." !in texts() }
    }

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms while the condition is
     * false, so it waits about 5 seconds at most. It never fails itself, leaving any timeout to
     * the caller's assertion, and once the condition holds the remaining rounds only re-check it.
     */
    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    /**
     * Depth-first list of a view and all its descendants, each parent before its children,
     * starting from the window's decor view by default.
     */
    private fun views(v: View = activity.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Only visible TextViews under the main container count, so dialogs, which live in their own
     * window, are not seen here.
     */
    private fun texts() = views(activity.findViewById(R.id.container)).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Waits until every given string is visible, then asserts it with the whole visible list in
     * the failure message.
     */
    private fun shows(vararg s: String) = waitFor { texts().containsAll(s.toList()) }.let { assertTrue(texts().toString(), texts().containsAll(s.toList())) }

    private fun tap(text: String) {
        // Like a user, it waits until the control is enabled (the venue's booking button is, once its detail loads).
        val match = { v: View -> v.isEnabled && ((v as? TextView)?.text?.toString() == text || v.contentDescription == text) }
        // If nothing matches within the wait, the first call on the next line throws
        // NoSuchElementException.
        waitFor { views().any(match) }
        var v: View? = views().first(match)
        // The text often sits in a child of the clickable row, so it climbs to the nearest view
        // with a click listener; if none has one, v!! throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        // Runs the work the click posted before the test's next step.
        ShadowLooper.idleMainLooper()
    }

    // The stand-in's own API, as this device: a reservation of the venue's slots (date, from, to), answered as JSON.
    private fun reserve(venue: String, vararg slots: Triple<LocalDate, String, String>): String {
        // Each slot becomes one pick with the date in LocalDate's ISO yyyy-MM-dd form, and the
        // picks are joined by commas.
        val picks = slots.joinToString(",") { """{"date":"${it.first}","start_at":"${it.second}","end_at":"${it.third}"}""" }
        return call("mpp/api/mobile/reservations/reservations", """{"reservation":{"reservation_venue_id":"$venue","slot_picks":[$picks]}}""")
    }

    /**
     * Sends a GET, or a POST when a body is given, with the OneSignal user id as DeviceId. Setting
     * doOutput switches HttpURLConnection to POST, even for the empty body used on the payment
     * page. Redirects are not followed, so a 303 returns its Location header instead of a body;
     * any other status reads the body, which throws for error codes.
     */
    private fun call(path: String, body: String? = null): String {
        StubServer.start()
        val c = URL(StubServer.URL + path).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        c.setRequestProperty("DeviceId", OneSignal.getDeviceState()?.userId)
        c.setRequestProperty("Content-Type", "application/json")
        body?.let { c.doOutput = true; c.outputStream.write(it.toByteArray()) }
        return if (c.responseCode == 303) c.getHeaderField("Location") else c.inputStream.readBytes().decodeToString()
    }

    /**
     * TemporalAdjusters.next is strictly after, so the shifted day itself is never returned. From
     * a Monday, next(TUESDAY, 3) is 22 days ahead, and next(FRIDAY, 0) on a Friday is a week
     * later.
     */
    private fun next(day: DayOfWeek, weeksAhead: Long) = LocalDate.now().plusWeeks(weeksAhead).with(TemporalAdjusters.next(day))

    /**
     * The most recent dialog, cast to the AppCompat AlertDialog to reach its buttons and list.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun browseVenues() {
        open()
        shows("Multifunkční hřiště Lužiny", "Kulturní sál Stodůlky", "Komunitní klubovna Lucka", "Sportoviště")
    }

    @Test
    fun openVenue() {
        open()
        tap("Kulturní sál Stodůlky")
        shows("Kulturní sál Stodůlky", "Veřejnost", "500 Kč / den", "Limit dne 3,000 Kč", "Rezidentská cena: 300 Kč / den",
            "Kovárenská 1, Praha 13", "Neděle", "00:00 - 23:59")
        assertTrue(views().any { it is TextView && it.text == "Rezervovat" && it.isEnabled })
    }

    // Days are counted across the spring clock change (a 23-hour day) and named in Czech: 3 dny, 5 dní.
    @Test
    fun myReservations() {
        // The saved zone is restored in finally, so later tests keep their own default.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"))
        try {
            // Takes the last Sunday of March, when Europe/Prague changes its clocks. If that day
            // is less than a week away or already past, the following year's is used, so every
            // slot lies in the future.
            var change = LocalDate.of(LocalDate.now().year, 3, 31).with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY))
            if (change < LocalDate.now().plusDays(7)) change = change.plusYears(1).withDayOfMonth(31).with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY))
            // Offsets -1..1 give 3 days at 08:00-09:00; the next call's -2..2 gives 5 days at
            // 10:00-11:00.
            reserve("sal-stodulky", *(-1L..1L).map { Triple(change.plusDays(it), "08:00", "09:00") }.toTypedArray())
            reserve("sal-stodulky", *(-2L..2L).map { Triple(change.plusDays(it), "10:00", "11:00") }.toTypedArray())
            open()
            tap("Moje rezervace")
            waitFor { texts().any { it.endsWith("5 dní") } }
            assertTrue(texts().toString(), texts().any { it.endsWith(" 3 dny") } && texts().any { it.endsWith(" 5 dní") })
            assertTrue(texts().contains("Čeká na platbu"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun payPendingReservation() {
        val day = next(DayOfWeek.TUESDAY, 3)
        // Two adjacent one-hour slots are created pending; the detail later shows them as one
        // 15:00-17:00 range costing 800 Kč.
        assertTrue(reserve("hriste-luziny", Triple(day, "15:00", "16:00"), Triple(day, "16:00", "17:00")).contains("\"pending\""))
        open()
        tap("Moje rezervace")
        waitFor { texts().any { it.endsWith("15:00-17:00") } }
        tap(texts().first { it.endsWith("15:00-17:00") })
        shows("Čeká na platbu", "15:00-17:00", "2 h (2 sloty)", "800 Kč", "Zaplatit rezervaci")
        tap("Zaplatit rezervaci")
        // Paying starts another activity; peek waits without consuming it, and the next line takes
        // it off the queue.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity.data.toString()
        // The intent's data is the payment page on the stub server; removing StubServer.URL turns
        // it into a path that call accepts.
        assertTrue(call(page.removePrefix(StubServer.URL)).contains("Zaplatit"))
        shows("Čeká na platbu")
        // The payment page answers unpaid: its POST returns to the app and the reservation stays pending.
        val back = call(page.removePrefix(StubServer.URL), "")
        // The redirect target is the app's payment deep link, with the reservation id after its
        // single '='.
        assertTrue(back, back.startsWith("cityguidepraha13://paymentdone?reservation_id="))
        assertTrue(call("mpp/api/mobile/reservations/reservations/" + back.substringAfter("=")).contains(""""state":"pending""""))
        // Handing the deep link to the activity shows the reservation again; while it is unpaid,
        // the pay button stays.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        shows("Čeká na platbu", "Zaplatit rezervaci")
        // The page URL's last path segment goes to markPaid. The same deep link then shows the
        // reservation confirmed, with neither the pay nor the cancel button.
        ReservationHandler.markPaid(page.substringAfterLast('/'))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        shows("Potvrzeno", "800 Kč")
        assertTrue("Zaplatit rezervaci" !in texts() && "Zrušit rezervaci" !in texts())
    }

    // A free booking is confirmed at once; its three 30-minute slots show as one range of 1,5 h.
    @Test
    fun cancelConfirmedReservation() {
        val day = next(DayOfWeek.WEDNESDAY, 2)
        assertTrue(reserve("klubovna-lucka", Triple(day, "10:00", "10:30"), Triple(day, "10:30", "11:00"), Triple(day, "11:00", "11:30"))
            .contains("\"confirmed\""))
        open()
        tap("Moje rezervace")
        waitFor { texts().any { it.endsWith("10:00-11:30") } }
        tap(texts().first { it.endsWith("10:00-11:30") })
        shows("Potvrzeno", "10:00-11:30", "1,5 h (3 sloty)", "0 Kč", "Zrušit rezervaci")
        tap("Zrušit rezervaci")
        // Cancelling asks for confirmation, which the dialog's positive button gives.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shows("Zrušeno")
        assertTrue("Zrušit rezervaci" !in texts())
    }

    // A day of the calendar, two slots of it (one booked before shows as taken), reserved with an e-mail and kept by the stand-in.
    @Test
    fun bookVenue() {
        // Because next never returns today, the booking day is one to seven days ahead and may
        // fall in the next month.
        val day = next(DayOfWeek.FRIDAY, 0)
        // Booked in advance, so that its 12:00-12:30 slot appears as taken in the day view.
        reserve("klubovna-lucka", Triple(day, "12:00", "12:30"))
        open()
        tap("Komunitní klubovna Lucka")
        tap("Rezervovat")
        // The calendar opens on the current month, so a day in the next month needs one page
        // forward.
        if (day.month != LocalDate.now().month) tap("Další měsíc")
        // A day cell ends with the day and month, e.g. day 7 of month 3 ends with " 7. 3.".
        waitFor { texts().any { it.endsWith(" ${day.dayOfMonth}. ${day.monthValue}.") } }
        tap(texts().first { it.endsWith(" ${day.dayOfMonth}. ${day.monthValue}.") })
        shows("12:00-12:30", "Obsazeno")
        tap("10:00-10:30")
        tap("10:30-11:00")
        (views().first { it is EditText } as EditText).setText("jana@example.cz")
        tap("Rezervovat")
        shows("Rezervace potvrzena", "Potvrzeno", "Potvrzení bylo odesláno na jana@example.cz. Detaily najdete v sekci Moje rezervace.")
        // The two adjacent picks are stored as one range from 10:00 to 11:00 on that day.
        assertTrue(call("mpp/api/mobile/reservations/reservations").contains(""""date_from":"$day","date_to":"$day","start_at":"10:00","end_at":"11:00""""))
        // a phone without a calendar app
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves, so the calendar intent fails and the toast appears.
        tap("Přidat do kalendáře")
        assertEquals("Kalendář se nepodařilo otevřít.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchPriceListWhenSignedInToTicketingProfi() {
        // Signs in through the ticketing login deep link; open waits until the form shows text.
        open("cityguide://ticketing_profi_login")
        for ((hint, text) in listOf("Email" to "profi@praha13.example", "Heslo" to "profi13")) {
            // Each field is found by its TextInputLayout hint once the form has rendered.
            waitFor { views().any { it is TextInputLayout && it.hint == hint } }
            views().filterIsInstance<TextInputLayout>().first { it.hint == hint }.editText!!.setText(text)
        }
        tap("Přihlásit")
        shows("Odhlásit")
        activity.navigator.navigate("cityguide://reservations")
        tap("Multifunkční hřiště Lužiny")
        shows("Veřejnost", "400 Kč / 60 min")
        tap("Výběr ceníku")
        // Position 1 picks the second entry in the price-list dialog; the venue then shows that
        // list's name and price.
        latestDialog().listView.let { it.performItemClick(it, 1, 1) }
        shows("Správa sportovišť Praha 13", "100 Kč / 60 min")
    }
}
