/*
 * Checks how many back-stack entries MainActivity's navigator leaves after each kind of
 * navigation. The main looper is idled after every call so that pending fragment transactions run
 * before counting.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.SectionWidgetFragment
import cz.jalmevel.cityguide.model.SectionBrief
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The back stack: screens push an entry over the dashboard; a tab replaces everything, unless it is the one shown. */
@RunWith(RobolectricTestRunner::class)
class NavigationControllerTest {

    @Test
    fun backStackRules() {
        StubServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        // Polls until the dashboard is added, up to 500 rounds of 10 ms. One more idle lets
        // pending work finish, after which the dashboard is the single entry.
        repeat(500) { if (!activity.navigator.isDashboardAdded()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        ShadowLooper.idleMainLooper()
        assertEquals(1, fm.backStackEntryCount)

        // A plain navigate pushes one entry over the dashboard.
        activity.navigator.navigate(SectionWidgetFragment.newInstance(SectionBrief(4, "Radnice", 1, 10)))
        ShadowLooper.idleMainLooper()
        assertEquals(2, fm.backStackEntryCount)

        // This tab call is expected to leave both entries in place. The ErrorFragment tab below
        // instead empties the back stack and leaves that fragment alone in the container.
        activity.navigator.navigateToTabFragment(SectionWidgetFragment.newInstance(SectionBrief(11, "Zprávy", 1, 1)))
        ShadowLooper.idleMainLooper()
        assertEquals(2, fm.backStackEntryCount)

        activity.navigator.navigateToTabFragment(ErrorFragment.newInstance())
        ShadowLooper.idleMainLooper()
        assertEquals(0, fm.backStackEntryCount)
        assertTrue(fm.findFragmentById(R.id.container) is ErrorFragment)
    }
}
