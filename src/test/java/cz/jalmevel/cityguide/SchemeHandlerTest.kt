/*
 * Checks SchemeHandler's URL rules in one test. parseUrl must fail on null, blank or scheme-less
 * input. Web links and app-open links ask before leaving, while section links do not.
 * getSectionFragment returns a SectionWidgetFragment only for a section link.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.fragment.SectionWidgetFragment
import cz.jalmevel.cityguide.model.SectionBrief
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which URLs the fragment navigation takes: parsable ones, leave-dialog ones, section screens. */
@RunWith(RobolectricTestRunner::class)
class SchemeHandlerTest {

    @Test
    fun urlRules() {
        for (bad in listOf(null, "", "  ", "no-scheme/path")) {
            // runCatching turns any throw into a failure, so the test accepts whatever exception
            // parseUrl raises; the message names the input that did not fail.
            assertTrue(bad.toString(), runCatching { SchemeHandler.parseUrl(bad) }.isFailure)
        }
        assertTrue(SchemeHandler.shouldShowLeaveDialog(SchemeHandler.parseUrl("https://www.praha13.example/")))
        assertTrue(SchemeHandler.shouldShowLeaveDialog(SchemeHandler.parseUrl("cityguide://open?androidPackage=cz.app")))
        assertFalse(SchemeHandler.shouldShowLeaveDialog(SchemeHandler.parseUrl("cityguide://section?guid=4")))

        val section = SectionBrief(4, "Radnice", 1, 10)
        val fragment = SchemeHandler.getSectionFragment(section, SchemeHandler.parseUrl("cityguide://section?guid=4"))
        // The guid from the link, 4, must reach the fragment's section; the cast fails the test if
        // another fragment type comes back.
        assertEquals(4L, (fragment as SectionWidgetFragment).section.guid)
        // Phone and mailto links give null even when a section is passed in.
        assertNull(SchemeHandler.getSectionFragment(section, SchemeHandler.parseUrl("cityguide://phone?number=156")))
        assertNull(SchemeHandler.getSectionFragment(section, SchemeHandler.parseUrl("mailto:podatelna@praha13.example")))
    }
}
