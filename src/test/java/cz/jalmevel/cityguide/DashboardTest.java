/*
 * Tests that the splash screen passes on to the dashboard and that the dashboard builds its tile
 * grid from the imported sample sections in sort order. They also check that
 * DashboardActivity.launchSection turns a section URL into an internal screen, a dial intent or a
 * dialog. The sample content is imported before each test. Screens.started lists what a screen
 * started, as class names or as action and data.
 */
package cz.jalmevel.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.util.DB;

/** The start: the splash opens the dashboard, whose tiles open the sections' screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void content() throws Exception {
		Screens.importSampleContent();
	}

	@Test
	public void start_splashOpensDashboardGridOfSectionsInSortOrder_tileOpensItsScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Four seconds of looper time let the splash's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
		ViewGroup grid = dashboard.findViewById(R.id.GridLayout);
		List<String> tiles = new ArrayList<>();
		// The grid holds rows of tiles; only children with a text view count as tiles.
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView title = row.getChildAt(c).findViewById(R.id.text);
				if (title != null) tiles.add(title.getText().toString());
			}
		}
		assertEquals(Arrays.asList("Zprávy", "Akce", "Čištění ulic", "SOS", "Ankety", "Tipy občanů", "Průvodce", "Jmeniny",
				"Počasí", "Radnice", "Závady", "Můj diář", "Hledání", "Přihlášení", "Nastavení", "O aplikaci", "Zastávky",
				"Polohy autobusů"), tiles);

		// Called once before the click and its result dropped, so the next list holds only what
		// the tile started.
		Screens.started(dashboard);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.dashboardButton).performClick();
		assertEquals(Arrays.asList(MessagesActivity.class.getName()), Screens.started(dashboard));
	}

	@Test
	public void launchSection_followsLinkPhoneAndOtherUrls() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Three sections are inserted: an internal link, a phone link and a plain web URL.
		section(901, "cityguide://link?guid=10");
		section(902, "cityguide://phone?number=156");
		section(903, "http://127.0.0.1:18765/");

		DashboardActivity.launchSection(a, 901);
		DashboardActivity.launchSection(a, 902);
		// The link opens the events screen, and the phone link starts a dial intent for number
		// 156.
		assertEquals(Arrays.asList(EventsActivity.class.getName(), Intent.ACTION_DIAL + " tel:156"), Screens.started(a));

		DashboardActivity.launchSection(a, 903);
		// A web URL shows a dialog instead of starting an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Screens.started(a).size());
	}

	private static void section(long guid, String url) {
		Section s = new Section(guid);
		s.setTitle("Odkaz " + guid);
		s.setUrl(url);
		DB.createSession().getSectionDao().insert(s);
	}
}
