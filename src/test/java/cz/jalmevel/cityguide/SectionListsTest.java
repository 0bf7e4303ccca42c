/*
 * Covers the list screens opened from the dashboard: messages, section lists with search and
 * filter, events with swipe-to-hide and undo, cleaning, the culture diary, guides, highlights,
 * surveys and push messages. Every test starts after Screens.importSampleContent and builds its
 * activity through open. open waits until the list adapter has rows, and the rows' texts are then
 * compared with the sample content. Some tests first set preferences in Application.App or in
 * shared preferences, because the screens read them when building or clicking rows.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.Screens.await;
import static cz.jalmevel.cityguide.Screens.rows;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.jalmevel.cityguide.widget.ListItemWidget;

/** The section lists the dashboard opens, on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class SectionListsTest {

	@Before
	public void content() throws Exception {
		Screens.importSampleContent();
	}

	/**
	 * Every screen here shows its data in android.R.id.list; await gives up after about four
	 * seconds without throwing, so an empty screen fails on the assertions that follow.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		await(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void messages_listNewestFirst_rowOpensDetail() throws Exception {
		// A nonzero unread count is set first so the test can see that opening the messages clears
		// it to zero.
		Application.App.getPreferences().putNewMessagesCount(2L);
		MessagesActivity a = open(MessagesActivity.class, MessagesActivity.intent(RuntimeEnvironment.getApplication()));
		assertEquals(Arrays.asList("Změna úředních hodin", "Uzavírka ulice Mohylová"), rows(a));
		assertEquals(0L, Application.App.getPreferences().getNewMessagesCount());

		ListView list = a.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("cz.jalmevel.cityguide.praha13.ItemDetailActivity", detail.getComponent().getClassName());
		// The praha13 detail class is compared by name, since it is not imported here.
		assertEquals(1102L, detail.getLongExtra("guid", 0));
	}

	@Test
	public void sectionList_searchNarrowsAndFilterSelects() throws Exception {
		Intent intent = ListItemActivity.intent(RuntimeEnvironment.getApplication(), 4);
		ListItemActivity a = open(ListItemActivity.class, intent);
		// Section 4 rows join a name and its address with " | ".
		assertTrue(rows(a).contains("Úřad městské části Praha 13 | Sluneční náměstí 13"));
		((SearchView) a.findViewById(R.id.searchView)).setQuery("odpad", false);
		// The search filter has no condition to poll, so settle waits a fixed time.
		Screens.settle();
		assertEquals(Arrays.asList("Sběrný dvůr Butovická"), rows(a));

		// Section 113 shows a filter spinner in its first list child, and the list must be laid
		// out before that child exists; hence the second await, on the child count.
		ListItemActivity f = open(ListItemActivity.class, ListItemActivity.intent(RuntimeEnvironment.getApplication(), 113));
		ListView list = f.findViewById(android.R.id.list);
		await(() -> list.getChildCount() > 0);
		((Spinner) list.getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
		Screens.settle();
		assertEquals(Arrays.asList("Odbor výstavby | Stavební řízení"), rows(f));
	}

	@Test
	public void events_swipeHidesEventAndUndoBringsItBack() throws Exception {
		EventsActivity a = open(EventsActivity.class, EventsActivity.intent(RuntimeEnvironment.getApplication()));
		// The first row is a day header, so event rows begin after it.
		assertTrue(rows(a).get(0).startsWith("Dnes"));
		assertTrue(rows(a).contains("Vánoční trhy na Lužinách"));
		ListView list = a.findViewById(android.R.id.list);
		await(() -> list.getChildCount() > 0);
		int pos = 0;
		while (!(list.getAdapter().getItem(pos) instanceof ListItemWidget)) pos++;
		// getChildAt takes on-screen indexes, so the adapter position is shifted by the first
		// visible position.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The swipe is aimed at the vertical middle of that row so the touch lands on it.
		float y = row.getTop() + row.getHeight() / 2f;
		swipe(list, y);
		Screens.settle();
		assertFalse(rows(a).contains("Vánoční trhy na Lužinách"));

		// The undo action lives in the snackbar attached to the window, not in the list, so it is
		// looked up from the decor view.
		a.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
		Screens.settle();
		assertTrue(rows(a).contains("Vánoční trhy na Lužinách"));
	}

	/**
	 * Sends DOWN at x 10, then MOVEs at 30%, 60% and 90% of the width 20 ms apart, then UP at 90%
	 * 100 ms after the start, all at the same y. On a 1000 px wide list the x values are 10, 300,
	 * 600 and 900.
	 */
	private static void swipe(ListView list, float y) {
		long t = SystemClock.uptimeMillis();
		float[] xs = {10, list.getWidth() * 0.3f, list.getWidth() * 0.6f, list.getWidth() * 0.9f};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Every event shares the downTime t, which makes them one gesture; eventTime grows by
			// 20 ms per step.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[3], y, 0));
	}

	@Test
	public void cleaning_notifiedItemsFirst() throws Exception {
		// Item 2902 is marked as notified before the screen opens, because the screen reads that
		// flag when ordering its rows.
		Application.App.setNotificationForCleaning(2902, true);
		CleaningActivity a = open(CleaningActivity.class, CleaningActivity.intent(RuntimeEnvironment.getApplication()));
		List<String> rows = rows(a);
		assertEquals(Arrays.asList("Blokové čištění – Kodymova", "Blokové čištění – Lýskova", "Blokové čištění – Mohylová"), rows);
	}

	@Test
	public void cultureDiary_withoutVisitsShowsEmptyText() throws Exception {
		// Not built through open: this list stays empty, so await would only time out; settle
		// waits a fixed time instead.
		CultureActivity a = Robolectric.buildActivity(CultureActivity.class, CultureActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
		Screens.settle();
		assertEquals(0, rows(a).size());
		// With no visits, the empty view shows the diary_empty_list text.
		assertEquals(a.getString(R.string.diary_empty_list), ((TextView) a.findViewById(android.R.id.empty)).getText().toString());
	}

	@Test
	public void guides_listGuides_rowOpensGallery() throws Exception {
		GuidesActivity a = open(GuidesActivity.class, GuidesActivity.intent(RuntimeEnvironment.getApplication()));
		assertEquals(Arrays.asList("Procházka Stodůlkami | Od kostela k rybníku."), rows(a));
		ListView list = a.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives the guide's guid as a long extra under PARAM_GUIDE_GUID.
		assertEquals(1L, gallery.getLongExtra("PARAM_GUIDE_GUID", 0));
	}

	@Test
	public void highlights_listCitizensTips() throws Exception {
		assertEquals(Arrays.asList("Nová lavička v parku"),
				rows(open(HighlightsActivity.class, HighlightsActivity.intent(RuntimeEnvironment.getApplication()))));
	}

	@Test
	public void surveys_listSurveys_finishedOneOpensReadOnly() throws Exception {
		SurveyActivity a = open(SurveyActivity.class, SurveyActivity.intent(RuntimeEnvironment.getApplication()));
		assertEquals(Arrays.asList("Úprava parku Na Lužinách"), rows(a));
		ListView list = a.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).performClick();
		// The default true makes a missing extra fail; a survey not yet marked finished opens
		// writable.
		assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("readonly", true));
		// The surveys file marks a survey finished under its title as key, and commit writes it
		// before the next click reads it.
		a.getSharedPreferences(SurveyDetailActivity.SURVEYS_FILE_KEY, 0).edit().putBoolean("Úprava parku Na Lužinách", true).commit();
		list.getAdapter().getView(0, null, list).performClick();
		// Here the default false means only an extra that is present and true passes.
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("readonly", false));
	}

	@Test
	public void pushMessage_showsTitleMessageAndNote() throws Exception {
		// The push screen takes a title, a message and a note; the title goes to the action bar,
		// and the other two become list rows.
		PushNotificationActivity a = open(PushNotificationActivity.class, PushNotificationActivity.intent(
				RuntimeEnvironment.getApplication(), "Upozornění", "Odstávka vody v ulici Lýskova", "Položka již není aktuální"));
		assertEquals("Upozornění", ((TextView) a.findViewById(R.id.actionbar_txtTitle)).getText().toString());
		assertEquals(Arrays.asList("Odstávka vody v ulici Lýskova", "Položka již není aktuální"), rows(a));
	}
}
