/*
 * Tests of the item detail screen, built as the praha13 subclass, for items from the imported
 * sample content and for items inserted here. Before each test, StubServer starts, FileProvider's
 * cached roots are cleared and the content is imported through ContentImportTest.update. Every
 * detail opened is kept and destroyed after the test. Rows are read through the activity's
 * adapter: texts collects visible TextView text line by line, and tap finds buttons by label.
 * Server-backed rows such as parking and defect comments are refreshed with runAction against
 * DetailHandler data that tests change in place.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.FormSteps.idleUntil;
import static cz.jalmevel.cityguide.FormSteps.runAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.jalmevel.cityguide.action.ContentImportTest;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Contact;
import cz.jalmevel.cityguide.entity.DaoSession;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.pdf.PdfDetailApi21Activity;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.ResourceUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.DetailHandler;
import stubserver.ReportHandler;
import stubserver.StubServer;

/** An item's detail: a row for each of its attributes, photos, PDFs, the buttons' intents, the diary, live data, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of every detail opened, destroyed in closeDetails so that no activity outlives
	 * its test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void importContent() throws Exception {
		StubServer.start();
		// FileProvider keeps each authority's roots for the JVM; each test has its own storage dirs
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// Reflection is needed because the cache has no public reset; get(null) reads the static
		// field.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// The import must report SUCCESS, or the tests below would run without their items.
		assertTrue(ContentImportTest.update(app.getString(R.string.content_output_url)).is("SUCCESS"));
	}

	@After
	public void closeDetails() {
		for (ActivityController<?> detail : opened) {
			detail.destroy();
		}
	}

	private ItemDetailActivity open(long guid) {
		// The praha13 subclass is built from the base class's intent factory.
		ActivityController<? extends ItemDetailActivity> detail = Robolectric.buildActivity(
				cz.jalmevel.cityguide.praha13.ItemDetailActivity.class, ItemDetailActivity.intent(app, guid)).setup();
		opened.add(detail);
		return detail.get();
	}

	/** The texts the rows show, one a line, top to bottom. */
	private static String texts(ItemDetailActivity detail) {
		StringBuilder b = new StringBuilder();
		// getView with a null convertView builds fresh views, so the texts reflect the adapter's
		// current data.
		for (int i = 0; i < detail.adapter.getCount(); i++) {
			collect(detail.adapter.getView(i, null, detail.listView), b);
		}
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Only visible text views add a line. Buttons are TextViews, so their labels appear too.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append(((TextView) v).getText()).append('\n');
		}
		// Recursion goes only into ViewGroups; for leaf views the loop condition fails at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), b);
		}
	}

	/** Taps the row's button titled label and returns the intent it started. */
	private static Intent tap(ItemDetailActivity detail, String label) {
		for (int i = 0; i < detail.adapter.getCount(); i++) {
			View row = detail.adapter.getView(i, null, detail.listView);
			TextView button = row.findViewById(R.id.btnButton);
			// contentEquals compares the label with the button's CharSequence without converting
			// it to a String first.
			if (button != null && label.contentEquals(button.getText())) {
				button.performClick();
				// Intents started by the activity are checked first, then those started on the
				// application context; the result is null when neither has one.
				Intent started = shadowOf(detail).getNextStartedActivity();
				return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static View topBar(ItemDetailActivity detail) {
		// Row 0 holds the action-bar buttons used for refresh and share.
		return detail.adapter.getView(0, null, detail.listView);
	}

	@Test
	public void detail_showsEveryAttributeOfEachKind() {
		// For each item, the texts that must each end a line of its detail.
		Map<Long, String[]> shown = new HashMap<>();
		shown.put(401L, new String[] {"Úřad městské části Praha 13", "Popis", "Radnice a její odbory.", "Slevové kódy", "PRAHA13",
				"Úřední hodiny", "Mapa úřadu", "Rozpočet", "Kde", "Sluneční náměstí 2580/13", "Zobrazit na mapě", "Podatelna",
				"Po a St 8:00–18:00", "Telefon", "E-mail", "Web"});
		shown.put(402L, new String[] {"Svoz odpadu", "Směsný odpad každé úterý", "Kontejnery", "Kontejnery u vjezdu", " - Směsný odpad",
				" - Plasty", " - Papír"});
		shown.put(1001L, new String[] {"Kdy", "10:00–18:00", "Přidat do kalendáře", "Přidat do kulturního deníku",
				"Více informací na webu", "Náměstí Na Lužinách"});
		shown.put(1102L, new String[] {"Změna úředních hodin", "Podatelna bude v pátek otevřena do 12:00."});
		for (Map.Entry<Long, String[]> item : shown.entrySet()) {
			String texts = texts(open(item.getKey()));
			for (String text : item.getValue()) {
				// The text followed by a newline must occur, so each expected text has to end a
				// line. The start of the line is not anchored, which lets " - Plasty" match inside
				// a longer line.
				assertTrue(item.getKey() + " shows " + text + " in\n" + texts, texts.contains(text + "\n"));
			}
		}
	}

	@Test
	public void contacts_untitledOneShowsItsValue() {
		// The contact's title is null, so its number must appear on a line by itself in the
		// detail.
		DB.createSession().getContactDao().insert(new Contact(19L, null, 1, "+420235019999", 1L));
		String texts = texts(open(401));
		assertTrue(texts, texts.contains("+420235019999\n"));
	}

	@Test
	public void slider_opensPhotoPager() {
		ItemDetailActivity detail = open(401);
		View slider = null;
		// Walks the rows until one contains the slider's cover view.
		for (int i = 0; slider == null; i++) {
			slider = detail.adapter.getView(i, null, detail.listView).findViewById(cz.jalmevel.utils.R.id.cover);
		}
		slider.performClick();
		PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		// The pager holds one photo, shown as an ImageView page.
		assertEquals(1, pager.mViewPager.getAdapter().getCount());
		assertTrue(pager.mViewPager.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void onlineImage_downloadsAndShows() throws Exception {
		// Tapping the map row starts the photo attribute screen, whose download is completed
		// through runAction.
		PhotoAttributeActivity photo = Robolectric.buildActivity(PhotoAttributeActivity.class, tap(open(401), "Mapa úřadu"))
				.setup().get();
		runAction(photo);
		// The attribute's stored path now resolves to a file.
		assertNotNull(ResourceUtils.pathFile(photo, DB.loadAttribute(40103).getPath()));
		assertFalse(photo.isFinishing());
		assertNotNull(((ImageView) photo.findViewById(R.id.photoView)).getDrawable());
	}

	@Test
	public void pdf_opensInAppWithoutViewerElseInChosenApp() throws Exception {
		// With no PDF viewer installed, the PDF opens in the app's own activity from a local file.
		Intent inApp = tap(open(401), "Úřední hodiny");
		assertEquals(PdfDetailApi21Activity.class.getName(), inApp.getComponent().getClassName());
		assertTrue(new File(Uri.parse(inApp.getStringExtra("eternal.PDF_URI")).getPath()).isFile());

		ComponentName pdfApp = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/pdf");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering an external activity for application/pdf makes the same tap start a chooser.
		// The chooser's inner intent uses the app's FileProvider authority.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(pdfApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(pdfApp, filter);
		Intent chooser = tap(open(401), "Úřední hodiny");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("cz.jalmevel.cityguide.praha13.fileprovider", view.getData().getAuthority());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void buttons_fireCalendarWebPhoneAndEmailIntents() {
		ItemDetailActivity event = open(1001);
		Intent calendar = tap(event, "Přidat do kalendáře");
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Vánoční trhy na Lužinách", calendar.getStringExtra(CalendarContract.Events.TITLE));
		// The begin time equals the item's start date in milliseconds.
		assertEquals(DB.loadItem(1001).getStartDate().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(Uri.parse("http://127.0.0.1:18765/akce/trhy"), tap(event, "Více informací na webu").getData());
		ItemDetailActivity office = open(401);
		assertEquals(Uri.parse("tel:+420235011111"), tap(office, "Telefon").getData());
		assertEquals(Uri.parse("mailto:podatelna@praha13.example"), tap(office, "E-mail").getData());
		// The data-box button starts nothing, so tap returns null.
		assertNull(tap(office, "Datová schránka"));
	}

	@Test
	public void diaryToggle_marksVisitedEvent() {
		ItemDetailActivity detail = open(1001);
		// One tap marks the event visited, lists it among visited events and relabels the button
		// to remove it.
		tap(detail, "Přidat do kulturního deníku");
		assertNotNull(DB.loadItem(1001).getVisitedDate());
		assertEquals(1001L, (long) DB.loadVisitedEvents().get(0).getGuid());
		assertTrue(texts(detail).contains("Odebrat z kulturního deníku\n"));
	}

	@Test
	public void parking_refreshesFromStandIn() throws Exception {
		ItemDetailActivity detail = open(403);
		// Item 403 loads its parking figures through the first action: 34 free of 120.
		runAction(detail);
		assertTrue(texts(detail).contains("Volných parkovacích míst: 34\nCelkem parkovacích míst: 120\n"));
		// After car park 7's data is changed to {120, 12} and refreshed, 12 free places are shown,
		// so the second element is the free count.
		DetailHandler.PARKING.put("7", new int[] {120, 12});
		topBar(detail).findViewById(R.id.actionbar_txtAction1).performClick();
		runAction(detail);
		assertTrue(texts(detail).contains("Volných parkovacích míst: 12\n"));
	}

	@Test
	public void defectComments_refreshFromStandIn() throws Exception {
		Map<String, Object> report = new HashMap<>();
		// The report is owned by this install's OneSignal id, so the user's defect list returns
		// it.
		report.put("userId", cz.jalmevel.cityguide.Application.App.getOneSignalId());
		report.put("name", "Rozbitá lampa");
		report.put("received", System.currentTimeMillis());
		int n;
		// REPORTS is shared with the server thread, so size and add happen under its lock and n is
		// this report's index.
		synchronized (ReportHandler.REPORTS) {
			n = ReportHandler.REPORTS.size();
			ReportHandler.REPORTS.add(report);
		}
		// Comments are keyed by the report index as a string.
		DetailHandler.COMMENTS.add(new String[] {"" + n, "Odbor dopravy", "Přijato k řešení."});
		// Importing the user's defects creates item 700000000 + n for report n, which is opened
		// below.
		assertTrue(ContentImportTest.update(app.getString(R.string.defect_my_url) + "?userId="
				+ report.get("userId")).is("SUCCESS"));
		// with a car park too, the one "Obnovit" refreshes both rows
		DB.createSession().getAttributeDao().insertOrReplace(new Attribute(1L, null, 9, null, AttributeType.PARKING_ID.type, null, "7", 700_000_000L + n));
		ItemDetailActivity detail = open(700_000_000L + n);
		runAction(detail);
		assertTrue(texts(detail).contains("Odbor dopravy\nPřijato k řešení.\n"));
		DetailHandler.COMMENTS.add(new String[] {"" + n, "Odbor dopravy", "Oprava proběhne zítra."});
		topBar(detail).findViewById(R.id.actionbar_txtAction1).performClick();
		runAction(detail);
		assertTrue(texts(detail).contains("Oprava proběhne zítra.\n"));
		// Another runAction runs the parking refresh. Its expected count is read from
		// DetailHandler rather than fixed, because the map is shared between tests.
		runAction(detail);
		assertTrue(texts(detail).contains("Volných parkovacích míst: " + DetailHandler.PARKING.get("7")[1] + "\n"));
	}

	@Test
	public void share_buildsLinkThatOpensTheItem() throws Exception {
		ItemDetailActivity detail = open(1001);
		// A chat activity that accepts text/plain sends gives the share something to offer in a
		// chooser.
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName app2 = new ComponentName("org.example.chat", "org.example.chat.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(app2);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(app2, send);
		topBar(detail).findViewById(R.id.actionbar_imgAction1).performClick();
		// The test polls until the chooser has been started, up to 20 s.
		idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri link = Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT));
		// The link parameter holds the item's URL, and st holds its title.
		assertEquals("http://127.0.0.1:18765/item/1001", link.getQueryParameter("link"));
		assertEquals("Vánoční trhy na Lužinách", link.getQueryParameter("st"));

		// Opening the shared link in the splash yields the item's guid as DEEP_LINK_ITEM_GUID.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
				new Intent(Intent.ACTION_VIEW, link)).setup().get();
		idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(1001L, shadowOf(splash).getNextStartedActivity().getLongExtra("DEEP_LINK_ITEM_GUID", 0));
	}

	@Test
	public void attachments_unnamedPdfsNumberedAndOnlineImagesNamedFromPath() {
		DaoSession session = DB.createSession();
		// Item 9001 has a title and a few other fields set; everything else is null.
		session.getItemDao().insert(new Item(9001L, null, null, false, null, null, null, null, null, null, null, null, "Přílohy",
				null, null, null, null, 4L, 9, null));
		// Two PDFs and two online images, none of them with a name.
		String[] urls = {"http://127.0.0.1:18765/a.pdf", "http://127.0.0.1:18765/b.pdf", "http://127.0.0.1:18765/foto/", "foto"};
		int[] types = {AttributeType.PDF.type, AttributeType.PDF.type, AttributeType.ONLINE_IMAGE.type, AttributeType.ONLINE_IMAGE.type};
		for (int i = 0; i < urls.length; i++) {
			session.getAttributeDao().insert(new Attribute(900100L + i, null, i, null, types[i], urls[i], null, 9001L));
		}
		String texts = texts(open(9001));
		// Unnamed PDFs are numbered from 1 in sort order, and the images are labelled příloha. The
		// word foto from their URLs must never appear.
		assertTrue(texts, texts.contains("Příloha č.1\nPříloha č.2\npříloha\n"));
		assertFalse(texts, texts.contains("foto"));
	}

	@Test
	public void praha13Detail_addsBookingRowsAfterDescription() {
		// The office's booking queue comes with the sample content; the booked date is added here.
		DaoSession session = DB.createSession();
		// The attribute has sort order 10 and a value in the dd.MM.yyyy HH:mm:ss form that booking
		// stores.
		session.getAttributeDao().insert(new Attribute(40191L, null, 10, "Občanské průkazy", AttributeType.BOOKING.type, null,
				"20.12.2026 10:00:00", 401L));
		String texts = texts(open(401));
		// The booking rows follow the description directly, ending with the calendar button.
		assertTrue(texts, texts.contains("Radnice a její odbory.\nRezervace\nPro rezervaci použijte web\nRezervovaný termín\n"
				+ "20.12.2026 10:00:00 Občanské průkazy\nPřidat do kalendáře\n"));
	}
}
