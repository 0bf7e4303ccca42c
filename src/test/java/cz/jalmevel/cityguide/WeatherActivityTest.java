/*
 * Robolectric tests of WeatherActivity against a local stub server started before each test. open
 * builds the activity and idles the main looper until the weather downloader finishes. The tests
 * then read the current temperature text, the forecast list and any toast. Two tests open the
 * screen twice, changing the units preference or taking the network away in between, and compare
 * the two results.
 */
package cz.jalmevel.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.jalmevel.weatherlib.utils.WeatherUpdater;
import stubserver.StubServer;

/** The dashboard's weather screen: current weather and the 14-day forecast from the weather service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Opens the screen and waits until both downloads are shown. */
	private WeatherActivity open() throws InterruptedException {
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class, WeatherActivity.intent(app)).setup().get();
		// Makes at most 100 passes of 50 ms, about 5 s, and also stops when no downloader exists.
		// Idling the main looper on each pass lets results posted back by the background task
		// reach the views.
		for (int i = 0; i < 100 && WeatherUpdater.getDownloader() != null
				&& WeatherUpdater.getDownloader().getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private static ListView list(WeatherActivity a) {
		return a.findViewById(R.id.fragment_weather_forecast_listview);
	}

	private static String temp(WeatherActivity a) {
		return ((TextView) a.findViewById(R.id.fragment_weather_current_temp_textview)).getText().toString();
	}

	private void offline() {
		// With no active network info, the app sees the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void weatherShowsTemperatureDateAndFourteenDays() throws Exception {
		WeatherActivity a = open();
		assertTrue(temp(a), temp(a).matches("-?\\d+°C"));
		assertTrue(((TextView) a.findViewById(R.id.fragment_weather_today_date_textview)).getText().length() > 0);
		assertEquals(app.getString(R.string.default_place_name),
				((TextView) a.findViewById(R.id.fragment_weather_current_city_textview)).getText().toString());
		ListView list = list(a);
		// Header rows are subtracted, so only the forecast days are counted.
		assertEquals(14, list.getAdapter().getCount() - list.getHeaderViewsCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.fragment_weather_list_row_weather_icon_imageview)).getDrawable());
		// the answers came before the loading dialog's delay: it does not show up after them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void imperialUnitsSwitchTheNumbers() throws Exception {
		int celsius = Integer.parseInt(temp(open()).replace("°C", ""));
		// commit writes synchronously, so the next open already reads imperial units.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("imperial_units", true).commit();
		String f = temp(open());
		assertTrue(f, f.endsWith("°F"));
		// Allows a tolerance of 3 degrees. For example, 20 °C gives 20*9/5f+32 = 68.0, so any
		// reading from 65 to 71 °F passes. celsius*9 is computed in integers; the division is done
		// in float.
		assertEquals(celsius * 9 / 5f + 32, Integer.parseInt(f.replace("°F", "")), 3f);
	}

	@Test
	public void offlineAfterSuccessShowsCachedWeather() throws Exception {
		// The first, online open leaves data behind for the offline open to show.
		String online = temp(open());
		offline();
		WeatherActivity a = open();
		assertEquals(online, temp(a));
		assertEquals(14, list(a).getAdapter().getCount() - list(a).getHeaderViewsCount());
	}

	@Test
	public void offlineWithoutCacheShowsNoNetworkMessage() throws Exception {
		offline();
		WeatherActivity a = open();
		assertEquals(app.getString(R.string.no_network_error), ShadowToast.getTextOfLatestToast());
		// With nothing cached, the temperature view stays empty.
		assertEquals("", temp(a));
	}
}
