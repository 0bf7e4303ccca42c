/*
 * Robolectric tests that drive the app's background entry points and check what those entry points
 * leave behind. The entry points are the settings checkbox, a boot broadcast and its daily alarm,
 * push and deep-link intents, the dashboard's promo action and the survey form. The checks cover
 * notifications, started activities, database rows and what StubServer recorded. Each test starts
 * StubServer and seeds the database through DB sessions. The started helper drains the
 * application's queue of started activities, so each check consumes the intents it passes over.
 * The main looper only runs posted work where a test idles it explicitly.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.FormSteps.idleUntil;
import static cz.jalmevel.cityguide.FormSteps.runAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.Intents;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Street-cleaning reminders, push notifications, incoming links, the install reward and answering a survey. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMessagesTest {

	/**
	 * Started activities, notifications and alarms are all read from this context's shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Runs before each test, so screens built later in the test can reach the server.
		StubServer.start();
	}

	/**
	 * Inserts an item with only guid, title and start date set (a null start leaves the date
	 * unset). Because this uses insert rather than insertOrReplace, the guid has to be new in the
	 * database.
	 */
	private static Item item(long guid, String title, Date start) {
		Item item = new Item(guid);
		item.setTitle(title);
		item.setStartDate(start);
		DB.createSession().getItemDao().insert(item);
		return item;
	}

	/** The activities started so far, up to the first of that class (its intent), or null. */
	private Intent started(String className) {
		// Each getNextStartedActivity call removes one intent. Non-matching intents before the
		// match are therefore discarded, and the match itself is consumed, so a later call starts
		// after it.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			// Implicit intents have no component and are passed over.
			if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) return i;
		}
		// Reached once the queue is empty without a match.
		return null;
	}

	private String detail() {
		// The detail activity's class name, kept as a string resource and compared with started
		// intents' component class names.
		return app.getString(R.string.activity_item_detail);
	}

	/** The sample content, its user living in these streets. */
	private static void userOfStreets(String streets) throws Exception {
		// The sample content is imported first, so DB.loadContent has a content row to update.
		Screens.importSampleContent();
		Content user = DB.loadContent();
		// The streets are stored as one comma-separated string on the content row.
		user.setUserStreet(streets);
		DB.createSession().getContentDao().update(user);
	}

	@Test
	public void cleaningReminder_notifiesTheSubscribedStreetAndOpensTheItem() throws Exception {
		// Two streets are saved; the assertions below expect a reminder for Mohylová only.
		userOfStreets("Mládí, Mohylová");

		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ViewGroup list = settings.findViewById(R.id.widgetList);
		// The street-cleaning checkbox is found by its label rather than by its position in the
		// list.
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox);
			if (box != null && box.getText().toString().equals(settings.getString(R.string.settings_street_cleaning))) {
				// Two clicks return the box to its starting state while running its click handling
				// for both changes.
				box.performClick();
				box.performClick();
			}
		}
		// Moving the main looper's clock forward 25 hours lets anything scheduled within a day
		// run, whatever the current time of day.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 2903, and the same number is expected below as the
		// guid of the item it opens.
		Notification reminder = shadowOf(notifications).getNotification(2903);
		assertEquals("Blokové čištění – Mohylová", reminder.extras.getString(Notification.EXTRA_TITLE));
		// The notification's channel must also be registered with the manager.
		assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
		// Sending the content PendingIntent starts the detail activity, which started then finds
		// in the queue.
		reminder.contentIntent.send();
		assertEquals(2903, started(detail()).getLongExtra("guid", 0));
		// Handling the reminder leaves the item with an end date.
		assertNotNull(DB.loadItem(2903).getEndDate());
	}

	@Test
	public void afterReboot_theDailyCleaningAlarmNotifiesTheUsersStreet() throws Exception {
		userOfStreets("Mohylová");

		// The broadcast reaches receivers declared for boot completion; the idle that follows lets
		// their scheduling run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm must repeat daily: 24 * 60 * 60 * 1000 = 86,400,000 ms.
		ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(24 * 60 * 60 * 1000L, daily.interval);
		// fireAlarm sends the alarm's PendingIntent without any clock advance, and the idle after
		// it lets the receiver post the notification.
		shadowOf(alarms).fireAlarm(daily);
		shadowOf(Looper.getMainLooper()).idle();

		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2903);
		assertEquals("Blokové čištění – Mohylová", reminder.extras.getString(Notification.EXTRA_TITLE));
		reminder.contentIntent.send();
		assertEquals(2903, started(detail()).getLongExtra("guid", 0));
	}

	/**
	 * Builds the push activity's intent with a JSON payload in the com.parse.Data extra; a null
	 * guid leaves the guid key out. For "9701" the payload ends with , "guid": "9701"}. The return
	 * value is the dashboard intent the push activity started, or null if it started none.
	 */
	private Intent push(String guid) {
		Intent push = Intents.intent(app, R.string.activity_push_notification);
		push.putExtra("com.parse.Data", "{\"title\": \"Uzavírka\", \"alert\": \"Ulice Mládí je uzavřena\""
				+ (guid == null ? "" : ", \"guid\": \"" + guid + "\"") + "}");
		// The push activity is set up only for its side effect of starting the dashboard.
		Robolectric.buildActivity(PushNotificationActivity.class, push).setup();
		return started(app.getString(R.string.activity_dashboard));
	}

	@Test
	public void push_withGuidOpensTheDetailWithoutOneTheMessage() throws Exception {
		item(9701, "Uzavírka Mládí", null);
		// The forwarded dashboard intent carries the guid, so setting up the dashboard starts the
		// detail of item 9701.
		Robolectric.buildActivity(DashboardActivity.class, push("9701")).setup();
		assertEquals(9701, started(detail()).getLongExtra("guid", 0));

		// Without a guid, the dashboard instead starts the push activity again. That activity is
		// built here, and its title row must show the payload's title.
		Robolectric.buildActivity(DashboardActivity.class, push(null)).setup();
		PushNotificationActivity message = Robolectric.buildActivity(PushNotificationActivity.class,
				started(app.getString(R.string.activity_push_notification))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Uzavírka", ((TextView) message.findViewById(R.id.actionbar_txtTitle)).getText().toString());
	}

	@Test
	public void push_forAnUnknownItemUpdatesOnceThenReportsItExpired() throws Exception {
		// The reward is marked as imported first, so the promo flow tested in
		// promo_isImportedOnceAndItsRewardOpens stays out of this test.
		cz.jalmevel.cityguide.Application.App.setRewardImported();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, push("9799")).setup().get();
		// Completes the dashboard's pending action. Item 9799 was never inserted, so the push
		// activity is reopened with the expired footer message.
		runAction(dashboard);
		Intent message = started(app.getString(R.string.activity_push_notification));
		assertEquals(app.getString(R.string.notification_message_expired), message.getStringExtra("infoFooterMessage"));
	}

	@Test
	public void incomingLink_opensItsItem() throws Exception {
		item(9801, "Farmářské trhy", null);
		// The app's own item link is URI-encoded and placed in the link query parameter under the
		// dynamic-link domain.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.dynamic_link_domain) + "/?link="
				+ Uri.encode(app.getString(R.string.dynamic_link_link) + "/9801")));
		// Limiting the intent to the app's package keeps resolution inside this app.
		link.setPackage(app.getPackageName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The splash hands the link on and finishes. The dashboard it started then opens item 9801
		// once it is set up.
		assertTrue(splash.isFinishing());
		Robolectric.buildActivity(DashboardActivity.class, started(app.getString(R.string.activity_dashboard))).setup();
		assertEquals(9801, started(detail()).getLongExtra("guid", 0));
	}

	@Test
	public void promo_isImportedOnceAndItsRewardOpens() throws Exception {
		// First launch with no reward recorded: the dashboard's action imports the promo and then
		// asks for a screen for a result.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DashboardActivity.intent(app)).setup().get();
		runAction(dashboard);
		// After a short idle, the test polls for up to 400 × 50 ms = 20 s until the for-result
		// request appears; peek leaves the request queued for runAction.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		idleUntil(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null);
		// A second runAction completes that request, after which the detail of item 990 has been
		// started.
		runAction(dashboard);
		assertEquals(990, started(detail()).getLongExtra("guid", 0));
		// Exactly one promo-code attribute exists on item 990, so the import stored it only once.
		assertEquals(1, DB.loadAttributes(990, AttributeType.PROMO_CODE).size());
		assertTrue(cz.jalmevel.cityguide.Application.App.getRewardImproted());

		// A second dashboard is built after the reward flag is set. None of the requests it makes
		// within two seconds may use code 44343.
		DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, DashboardActivity.intent(app)).setup().get();
		runAction(again);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Drains every for-result request, failing on any with code 44343.
		for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(again).getNextStartedActivityForResult()) != null; ) {
			assertTrue(r.requestCode != 44343);
		}
	}

	@Test
	public void survey_answersReachTheStandIn() throws Exception {
		// Start and end dates are a week ahead of now, so they never fall in the past on the day
		// the test runs.
		Item survey = item(9901, "Anketa o parku", CalendarUtils.shiftDays(new Date(), 7));
		survey.setEndDate(CalendarUtils.shiftDays(new Date(), 7));
		DB.createSession().getItemDao().update(survey);
		// Each pair is an attribute type and its text. Rows typed 40 reappear as questions and
		// rows typed 2 as answers in the body checked below.
		String[][] attrs = {{"40", "Líbí se vám park?"}, {"2", "Ano"}, {"2", "Ne"}, {"40", "Chodíte tam?"}, {"2", "Denně"}, {"2", "Málo"}};
		for (int i = 0; i < attrs.length; i++) {
			// Attribute guids run from 990100 to 990105, with sort order i, all belonging to item
			// 9901.
			DB.createSession().getAttributeDao().insert(new Attribute(990100L + i, null, i, attrs[i][1], Integer.valueOf(attrs[i][0]), null, null, 9901L));
		}
		SurveyDetailActivity screen = Robolectric.buildActivity(SurveyDetailActivity.class,
				SurveyDetailActivity.intent(app, 9901)).setup().get();
		// Data is loaded explicitly, then the looper is idled, so the radio buttons exist before
		// the clicks.
		screen.onLoadData();
		shadowOf(Looper.getMainLooper()).idle();
		// One option per question is picked by its visible text.
		for (String answer : new String[]{"Ano", "Denně"}) {
			click(screen.findViewById(android.R.id.content), answer);
		}
		FormSteps.tapAction(screen);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first EditText takes the e-mail address.
		findEdit(dialog.getWindow().getDecorView()).setText("jana@example.org");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls until the survey screen finishes after submitting, up to 20 s.
		idleUntil(screen::isFinishing);

		String received;
		// Reads back, as UTF-8, what StubServer recorded for the surveys endpoint.
		try (java.io.InputStream in = new java.net.URL(StubServer.URL + "surveys").openStream()) {
			received = new String(in.readAllBytes(), "UTF-8");
		}
		// The body is matched up to validTo=, so the date that follows is not checked.
		assertTrue(received, received.contains("email=jana@example.org, surveyName=Anketa o parku, questions[0]=Líbí se vám park?, answers[0]=Ano, "
				+ "questions[1]=Chodíte tam?, answers[1]=Denně, validTo="));
		// Submitting also records the survey as finished under its name.
		assertTrue(SurveyDetailActivity.isSurveyFinished(app, "Anketa o parku"));
	}

	/**
	 * Depth-first search for the first RadioButton whose text equals the given text. It clicks
	 * that button and returns true, or returns false if the tree has no such button.
	 */
	private static boolean click(View view, String text) {
		if (view instanceof RadioButton && text.equals(((RadioButton) view).getText().toString())) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first EditText in the tree, or null if there is none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) view).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}
}
