/*
 * Refreshes the current-weather text views and the forecast list, either from a download or, when
 * offline, from JSON cached in preferences. updateWeather runs the current path and then the
 * forecast path. When online, each path starts a WeatherInformationDownloader whose callback fills
 * the views. When offline, it shows a no-network error, parses the cached JSON through
 * WeatherDataJSONParser and fills the views directly from DataStorage.
 */
package cz.jalmevel.weatherlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import cz.jalmevel.weatherlib.DataStorage;

import org.json.JSONException;

public class WeatherUpdater {
	private Context ctx;
	private TextView temperatureTv;
	private TextView todayDateTv;
	private ListView forecastListView;
	/**
	 * Static, so every instance shares it; each path replaces it, and after updateWeather returns
	 * it holds the forecast downloader.
	 */
	private static WeatherInformationDownloader mDownloader;

	public WeatherUpdater(Context ctx, ListView forecastListView,
			TextView temperatureTv, TextView todayDateTv) {
		this.ctx = ctx;
		this.forecastListView = forecastListView;
		this.temperatureTv = temperatureTv;
		this.todayDateTv = todayDateTv;
	}

	/**
	 * starts updating current and forecast weather information
	 */
	public void updateWeather(String response) throws JSONException {
		updateCurrentWeather(response);
		updateForecastWeather(response);
	}

	/**
	 * used to update current weather for given location
	 */
	private void updateCurrentWeather(String response) throws JSONException {
		// Connectivity is checked again in each path, so the current and forecast paths can take
		// different routes if the network changes between them.
		if (InternetConnectionMonitor.isNetworkConnected(ctx)) {
			// update current weather
			String currentWeatherRequest = WeatherInformationDownloader.RequestBuilder
					.getRequest(response,
							"json",
							ctx);

			setDownloader(new WeatherInformationDownloader(ctx, false,
					new WeatherUpdaterInterface() {

						@Override
						public void weatherUpdateDone() {
							currentWeatherSetup();
						}
					}));
			getDownloader().execute(currentWeatherRequest);
		} else {
			InternetConnectionMonitor.showNoNetworkError(ctx);
			// get current weather data stored in shared preferences
			String weatherDataCurrentJson = SharedPreferencesUtils
					.getPreferenceData(
							ctx,
							DataStorage.WEATHER_DATA_CURRENT_JSON_PREF_KEY,
							"NO_DATA");
			// The stored value is compared case-insensitively with the "NO_DATA" default, so a
			// missing preference skips parsing and leaves the views unchanged.
			if (!weatherDataCurrentJson.equalsIgnoreCase("no_data")) {
				// json response contains something
				WeatherDataJSONParser
						.processCurrentResult(weatherDataCurrentJson);
				// setup current weather data
				currentWeatherSetup();
			}
		}
	}

	/**
	 * setup current weather UI
	 */
	private void currentWeatherSetup() {
		// Formatted the same way as WeatherListAdapter.getTempText: the value is truncated to an
		// int, so 18.9 shows as "18°C" unless "imperial_units" is set.
		String tempText = String.valueOf((int) DataStorage.getCurrentWeather()
				.getDayTemperaturer());
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		tempText = mPrefs.getBoolean("imperial_units", false) ? tempText
				.concat("°" + "F") : tempText.concat("°" + "C");

		// setup views
		temperatureTv.setText(tempText);
		todayDateTv.setText(DataStorage.getCurrentWeather().getDate());
	}

	private void updateForecastWeather(String response) throws JSONException {
		if (InternetConnectionMonitor.isNetworkConnected(ctx)) {
			// update forecast weather
			String forecastWeatherRequest = WeatherInformationDownloader.RequestBuilder
					.getRequest(response,
							"json",
							ctx, true);

			// Differs from the current path only by the true arguments here and in getRequest, and
			// by its callback.
			setDownloader(new WeatherInformationDownloader(ctx, true,
					new WeatherUpdaterInterface() {

						@Override
						public void weatherUpdateDone() {
							forecastWeatherSetup();
						}
					}));
			getDownloader().execute(forecastWeatherRequest);
		} else {
			InternetConnectionMonitor.showNoNetworkError(ctx);
			// get stored forecast weather data
			String weatherDataForecastJson = SharedPreferencesUtils
					.getPreferenceData(
							ctx,
							DataStorage.WEATHER_DATA_FORECAST_JSON_PREF_KEY,
							"NO_DATA");
			// As in the current path, a missing stored forecast leaves the list with its previous
			// adapter.
			if (!weatherDataForecastJson.equalsIgnoreCase("no_data")) {
				// json response contains something
				WeatherDataJSONParser
						.processForecastResult(weatherDataForecastJson);
				// setup forecast weather data
				forecastWeatherSetup();
			}
		}
	}

	private void forecastWeatherSetup() {
		// A new adapter over DataStorage's list replaces any previous one each time.
		forecastListView.setAdapter(new WeatherListAdapter(DataStorage
				.getWeatherData(), ctx));
	}

	public static WeatherInformationDownloader getDownloader() {
		return mDownloader;
	}

	public static void setDownloader(WeatherInformationDownloader downloader) {
		mDownloader = downloader;
	}
}
