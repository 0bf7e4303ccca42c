package cz.jalmevel.cityguide.fragment.reservation

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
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

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    private fun open(url: String = "cityguide://reservations") {
        StubServer.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { activity.navigator.isDashboardAdded() }
        activity.navigator.navigate(url)
        waitFor { texts().isNotEmpty() && "Nacitani rezervaci..." !in texts() }
    }

    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    private fun views(v: View = activity.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts() = views(activity.findViewById(R.id.container)).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun shows(vararg s: String) = waitFor { texts().containsAll(s.toList()) }.let { assertTrue(texts().toString(), texts().containsAll(s.toList())) }

    private fun tap(text: String) {
        val match = { v: View -> (v as? TextView)?.text?.toString() == text || v.contentDescription == text }
        waitFor { views().any(match) }
        var v: View? = views().first(match)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    // The stand-in's own API, as this device: a reservation of the venue's slots (date, from, to), answered as JSON.
    private fun reserve(venue: String, vararg slots: Triple<LocalDate, String, String>): String {
        val picks = slots.joinToString(",") { """{"date":"${it.first}","start_at":"${it.second}","end_at":"${it.third}"}""" }
        return call("mpp/api/mobile/reservations/reservations", """{"reservation":{"reservation_venue_id":"$venue","slot_picks":[$picks]}}""")
    }

    private fun call(path: String, body: String? = null): String {
        val c = URL(StubServer.URL + path).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        c.setRequestProperty("DeviceId", OneSignal.getDeviceState()?.userId)
        c.setRequestProperty("Content-Type", "application/json")
        body?.let { c.doOutput = true; c.outputStream.write(it.toByteArray()) }
        return if (c.responseCode == 303) c.getHeaderField("Location") else c.inputStream.readBytes().decodeToString()
    }

    private fun next(day: DayOfWeek, weeksAhead: Long) = LocalDate.now().plusWeeks(weeksAhead).with(TemporalAdjusters.next(day))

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

    @Test
    fun switchPriceListWhenSignedInToTicketingProfi() {
        val claims = Base64.encodeToString("""{"email":"trener@tj-stodulky.example"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        StubServer.start()
        TicketProfiPrefs.response = TicketProfiLoginRes(jwt = "e30.$claims.podpis")
        open()
        tap("Multifunkční hřiště Lužiny")
        shows("Veřejnost", "400 Kč / 60 min")
        tap("Výběr ceníku")
        latestDialog().listView.let { it.performItemClick(it, 1, 1) }
        shows("TJ Stodůlky", "150 Kč / 60 min")
    }
}
