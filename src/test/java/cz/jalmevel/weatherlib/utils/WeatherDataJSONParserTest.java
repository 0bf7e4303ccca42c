/*
 * Checks WeatherDataJSONParser and WeatherInformationDownloader under Robolectric through the
 * results they leave in DataStorage. Parsing stores the current weather and drops a forecast day
 * that lies before now. A download that fails, by a refused connection or an error reply, leaves
 * the current weather read from the JSON cached in shared preferences.
 */
package cz.jalmevel.weatherlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.jalmevel.weatherlib.DataStorage;
import cz.jalmevel.weatherlib.WeatherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataJSONParserTest {

	/**
	 * Builds one forecast entry from Unix seconds, the day temperature and the weather code.
	 */
	private static String day(long dt, float temp, int code) {
		return "{\"dt\":" + dt + ",\"temp\":{\"day\":" + temp + "},\"weather\":[{\"id\":" + code + "}]}";
	}

	@Test
	public void parserReadsCurrentWeatherAndOnlyFutureForecastDays() throws Exception {
		// In seconds, matching the dt values in the JSON.
		long now = System.currentTimeMillis() / 1000;
		WeatherDataJSONParser.processCurrentResult(
				"{\"name\":\"Praha 13\",\"dt\":" + now + ",\"main\":{\"temp\":21.7},\"weather\":[{\"id\":500}]}");
		WeatherModel current = DataStorage.getCurrentWeather();
		assertEquals(21.7f, current.getDayTemperaturer(), 0.001f);
		assertEquals(500, current.getWeatherCode());
		assertTrue(current.getDate(), current.getDate().matches("[A-Z]\\w+, \\d\\d\\. \\d\\d\\. \\d{4}"));

		// One entry is an hour old and two fall on the next days. Only the later two are kept, in
		// order, so index 0 has code 801 and index 1 has temperature 3.
		WeatherDataJSONParser.processForecastResult("{\"list\":[" + day(now - 3600, 1, 800) + ","
				+ day(now + 86400, 2, 801) + "," + day(now + 2 * 86400, 3, 600) + "]}");
		assertEquals(2, DataStorage.getWeatherData().size());
		assertEquals(801, DataStorage.getWeatherData().get(0).getWeatherCode());
		assertEquals(3f, DataStorage.getWeatherData().get(1).getDayTemperaturer(), 0f);
	}

	@Test
	public void networkErrorFallsBackToCachedWeather() throws Exception {
		SharedPreferencesUtils.setPreferenceData(RuntimeEnvironment.getApplication(), DataStorage.WEATHER_DATA_CURRENT_JSON_PREF_KEY,
				"{\"name\":\"Praha 13\",\"dt\":1700000000,\"main\":{\"temp\":4.2},\"weather\":[{\"id\":803}]}");
		// Nothing answers on port 1 of localhost. Called directly, doInBackground runs on the test
		// thread, so the fallback is already in place when it returns.
		new WeatherInformationDownloader(RuntimeEnvironment.getApplication(), false, null).doInBackground("http://127.0.0.1:1/");
		assertEquals(803, DataStorage.getCurrentWeather().getWeatherCode());
		// an error reply (here, no coordinates asked) is no weather either
		DataStorage.initCurrentWeather();
		StubServer.start();
		new WeatherInformationDownloader(RuntimeEnvironment.getApplication(), false, null).doInBackground(StubServer.URL + "data/2.5/weather");
		assertEquals(803, DataStorage.getCurrentWeather().getWeatherCode());
	}
}
