/*
 * Tests of three independent screens: the settings checkbox for the events push category, the
 * name-day list and the about page's web view. The checkbox state is kept locally and sent to
 * OneSignal as a tag. Each test builds its activity with Robolectric.setupActivity and reads the
 * views directly.
 */
package cz.jalmevel.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.onesignal.OneSignal;

import cz.jalmevel.cityguide.util.SettingsUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push-category settings, name days and the about page. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void settings_toggleIsKeptAndSentAsTag() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Row 2 of the settings list is the events category, which starts checked.
		CheckBox events = FormSteps.row(settings, 2).findViewById(R.id.checkbox);
		assertEquals("Akce", events.getText().toString());
		assertTrue(events.isChecked());
		events.performClick();

		// After one click, the saved state under key akce reads false, where true is the default.
		assertFalse(SettingsUtils.getCheckedState(settings, "akce", true));
		AtomicReference<JSONObject> tags = new AtomicReference<>();
		OneSignal.getTags(tags::set);
		// An unchecked category is sent as the tag value "0".
		assertEquals("0", tags.get().optString("akce"));

		// A fresh activity reads the saved state instead of the default.
		SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
		assertFalse(((CheckBox) FormSteps.row(reopened, 2).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void nameDays_showTodayAndTheNext12Days() {
		NamedayActivity screen = Robolectric.setupActivity(NamedayActivity.class);
		ViewGroup list = screen.findViewById(R.id.widgetList);
		// The list has 7 + 10 = 17 children, and child 1 shows today's name as getNameDay returns
		// it.
		assertEquals(7 + 10, list.getChildCount());
		String today = screen.getNameDay(new java.util.Date());
		assertEquals(today, ((TextView) list.getChildAt(1).findViewById(R.id.txtParagraph)).getText().toString());
		assertEquals("Hynek", screen.getNameDay(cz.jalmevel.util.CalendarUtils.create(1, 1, 2027)));
	}

	@Test
	public void about_showsThePageWithTheVersion() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) ((ViewGroup) about.findViewById(R.id.fragment)).getChildAt(0);
		assertEquals("file:///android_asset/html/about/about.html", shadowOf(page).getLastLoadedUrl());
		// onPageFinished is called by hand because the shadow web view loads nothing. The client
		// then evaluates script that carries the version text.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("Verze: 2.5.1"));
	}
}
