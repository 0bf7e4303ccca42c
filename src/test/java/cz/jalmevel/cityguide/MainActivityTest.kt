/*
 * Drives MainActivity under Robolectric against the stub server. Each test starts the server,
 * loads the preparator data and builds the activity, then polls with waitFor until the expected
 * labels show in the container before asserting. The first test walks from the dashboard to a
 * section and back twice. The second recreates the activity right after setup and checks the
 * dashboard still arrives.
 */
package cz.jalmevel.cityguide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.jalmevel.cityguide.fragment.DashboardFragment
import cz.jalmevel.cityguide.fragment.SectionWidgetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.PreparatorHandler
import stubserver.StubServer

/** MainActivity imports the preparator JSON, shows the dashboard's tiles; a tile opens its section, back returns. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Collects every TextView under a view depth-first, in child order; a leaf that is not a
     * TextView adds nothing.
     */
    private fun texts(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms while the condition is
     * false, so about five seconds at most. It never fails by itself, so a timeout shows up in the
     * assertion that follows.
     */
    private fun MainActivity.waitFor(what: (MainActivity) -> Boolean) = repeat(500) {
        if (!what(this)) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Only labels that are shown count, so text in hidden views cannot satisfy a wait.
     */
    private fun MainActivity.containerTexts() = texts(findViewById(R.id.container)).filter { it.isShown }.map { it.text.toString() }

    @Test
    fun importShowsDashboardTilesAndTileOpensSection() {
        StubServer.start()
        PreparatorHandler.load()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.waitFor { it.containerTexts().contains("Akce") }
        assertTrue(activity.shown() is DashboardFragment)
        assertTrue(activity.containerTexts().toString(), activity.containerTexts().containsAll(listOf("Zprávy", "Nové", "Akce", "SOS")))

        // The click goes to the label's parent, the tile view expected to handle it.
        texts(activity.findViewById(R.id.container)).first { it.text == "Akce" }.let { (it.parent as View).performClick() }
        activity.waitFor { it.containerTexts().contains("Vánoční trhy na Lužinách") }
        assertTrue(activity.shown() is SectionWidgetFragment)
        assertTrue(activity.containerTexts().toString(), activity.containerTexts().containsAll(listOf("Vánoční trhy na Lužinách", "Koncert v KD Mlejn")))

        // The first back pops the section and leaves the activity running; the second, from the
        // dashboard, finishes it.
        activity.onBackPressed()
        activity.waitFor { it.shown() is DashboardFragment }
        assertTrue(activity.shown() is DashboardFragment)
        assertEquals(false, activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun turnedWhileImportingStillShowsDashboard() {
        StubServer.start()
        PreparatorHandler.load()
        // recreate() right after setup rebuilds the activity while the import may still be
        // running, as a rotation would.
        val turned = Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        val activity = turned.get()
        activity.waitFor { it.containerTexts().contains("Akce") }
        assertTrue(activity.shown() is DashboardFragment)
        turned.pause().stop().destroy()
    }
}
