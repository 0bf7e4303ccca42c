/*
 * Drives search, the SOS screen, bus departures and the guide screens with Robolectric on the
 * sample content imported before each test. Each test builds an activity and waits with
 * Screens.await until its list has rows. It then reads them with Screens.rows, or clicks a row and
 * inspects the intent Robolectric recorded. Screens that fetch from the server use
 * Screens.runAction to run the progress screen and return its result. Those tests depend on
 * StubServer, which the import started.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.Screens.await;
import static cz.jalmevel.cityguide.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.praha13.widget.PoliceOfficerWidget;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;

/** Search, the SOS officer lookup, bus departures and the guide gallery, on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class SearchSosBusGuideTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void content() throws Exception {
		// Runs before every test, so every test sees the sample content.
		Screens.importSampleContent();
	}

	@Test
	public void search_typingNarrowsLive_rowOpensDetail() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, SearchActivity.intent(ctx)).setup().get();
		((SearchView) a.findViewById(R.id.actionbar_search)).setQuery("koncert", false);
		ListView list = a.findViewById(android.R.id.list);
		// The list may fill after a load, so it is polled until the first row appears.
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Koncert v KD Mlejn"), rows(a));
		list.getAdapter().getView(0, null, list).performClick();
		// A row click starts a detail screen with the item's guid as a long extra; the default 0
		// makes a missing extra fail.
		assertEquals(1002L, shadowOf(a).getNextStartedActivity().getLongExtra("guid", 0));
	}

	@Test
	public void systemSearch_suggestsItemAndOpensIt() throws Exception {
		// The provider must be registered under its authority before the resolver can reach it.
		Robolectric.setupContentProvider(SearchSuggestionsProvider.class, SearchSuggestionsProvider.AUTHORITY);
		// The URI and the selection arguments are shaped like the system's suggestion query, with
		// "mlejn" as the typed text.
		Cursor c = ctx.getContentResolver().query(Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/search_suggest_query"),
				null, " ?", new String[] {"mlejn"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("Koncert v KD Mlejn", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The suggestion's intent data is what the search intent carries when that suggestion is
		// picked.
		String data = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

		Intent pick = new Intent(Intent.ACTION_SEARCH, Uri.parse(data)).setClass(ctx, SearchActivityOld.class);
		// buildActivity sets the component to SearchActivityOld; the assertions below expect it to
		// forward to the detail screen and finish.
		SearchActivityOld a = Robolectric.buildActivity(SearchActivityOld.class, pick).setup().get();
		assertEquals(1002L, shadowOf(a).getNextStartedActivity().getLongExtra("guid", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void sos_policeOfficerRowFindsOfficerOfUsersAddress() throws Exception {
		// The officer lookup works from the user's street stored in Content, so the test writes
		// one before opening the screen.
		Content user = AppUtils.loadContent();
		user.setUserStreet("Lýskova");
		DB.createSession().getContentDao().update(user);
		// buildActivity sets the component to the praha13 SosActivity, so the intent from
		// SosActivity.intent only supplies its extras.
		cz.jalmevel.cityguide.praha13.SosActivity a = Robolectric.buildActivity(cz.jalmevel.cityguide.praha13.SosActivity.class,
				SosActivity.intent(ctx)).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		await(() -> list.getAdapter().getCount() > 0);
		assertTrue(rows(a).contains("Váš okrskář | Najděte strážníka podle své adresy"));
		// Walks the adapter items to the officer widget's position, since other rows come before
		// it.
		int officer = 0;
		while (!(list.getAdapter().getItem(officer) instanceof PoliceOfficerWidget)) officer++;
		list.getAdapter().getView(officer, null, list).performClick();

		// The click asks the server for the officer, and the answer is stored as item 5000, which
		// the detail screen then opens.
		Screens.runAction(a);
		assertEquals("Váš okrskář: Jan Novák", DB.loadItem(5000).getTitle());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("cz.jalmevel.cityguide.praha13.ItemDetailActivity", detail.getComponent().getClassName());
		assertEquals(5000L, detail.getLongExtra("guid", 0));
	}

	@Test
	public void busDeparts_stopRowOpensDeparturesFromServer() throws Exception {
		// Section 26 of the sample content holds one stop.
		ListItemActivity stops = Robolectric.buildActivity(ListItemActivity.class, ListItemActivity.intent(ctx, 26)).setup().get();
		ListView list = stops.findViewById(android.R.id.list);
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Lužiny | Zastávka MHD"), rows(stops));
		list.getAdapter().getView(0, null, list).performClick();
		// The click only records the departures intent; Robolectric does not launch it, so the
		// test builds the screen from it.
		Intent departs = shadowOf(stops).getNextStartedActivity();

		BusDepartsActivity a = Robolectric.buildActivity(BusDepartsActivity.class, departs).setup().get();
		Screens.runAction(a);
		// Each rows call inflates every row anew, so the two checks read the list independently.
		assertEquals(2, rows(a).stream().filter(r -> r.contains("136") && r.contains("Jižní Město")).count());
		// trim drops the label's surrounding spaces so startsWith matches the last-update row.
		assertTrue(rows(a).stream().anyMatch(r -> r.startsWith(a.getString(R.string.busdepart_lastactualization).trim())));
	}

	@Test
	public void guide_galleryShowsPoints_pointShowsMediaCardsFetchedWhenMissing() throws Exception {
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, GuideActivity.intent(ctx, 1)).setup().get();
		// Runs main-looper tasks posted with delays of up to one second before the titles are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1/2", ((TextView) g.findViewById(R.id.actionbar_txtTitle)).getText().toString());
		assertEquals("Kostel sv. Jakuba", ((TextView) g.findViewById(R.id.txtTitle)).getText().toString());

		GuidePointActivity p = Robolectric.buildActivity(GuidePointActivity.class, GuidePointActivity.intent(ctx, 11)).setup().get();
		// Point 11 already has its media cards in the database, so its rows appear without a
		// server call.
		assertTrue(rows(p).containsAll(Arrays.asList("Kostel sv. Jakuba", "Historie", "Kostel byl poprvé zmíněn roku 1357.", "Kostel dnes")));

		// Point 12 lacks them locally, so the screen starts a fetch that runAction completes
		// before the rows are read.
		GuidePointActivity fetched = Robolectric.buildActivity(GuidePointActivity.class, GuidePointActivity.intent(ctx, 12)).setup().get();
		Screens.runAction(fetched);
		assertTrue(rows(fetched).containsAll(Arrays.asList("Nepomucký rybník", "Rybník", "Stezka kolem rybníka")));
	}
}
