/*
 * Turns weather JSON responses into WeatherModel objects held in DataStorage: one current reading,
 * or a list of future forecast days. Both methods reset their DataStorage slot first, so a parse
 * that throws partway leaves an empty model or a partly filled list instead of older data.
 */
package cz.jalmevel.weatherlib.utils;

import android.text.format.DateFormat;

import cz.jalmevel.weatherlib.DataStorage;
import cz.jalmevel.weatherlib.WeatherModel;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataJSONParser {

	private static final String	JSON_TAG_FORECAST_ARRAY			= "list";

	public static void processCurrentResult(String jsonData) throws JSONException {
		DataStorage.initCurrentWeather();
		JSONObject currentJSON;
		float temperature;
		long timeStamp;
		int iconDrawId;

		currentJSON = new JSONObject(jsonData);
		JSONObject mainJsonObject = new JSONObject(currentJSON.getString("main"));
		temperature = Float.parseFloat(mainJsonObject.getString("temp"));
		// dt is in seconds; multiplying by 1000 gives the milliseconds Calendar expects, so 1000
		// becomes 1000000.
		timeStamp = currentJSON.getLong("dt") * 1000;
		JSONArray weatherArray = new JSONArray(currentJSON.getString("weather"));
		iconDrawId = weatherArray.getJSONObject(0).getInt("id");
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(timeStamp);
		String day = (String) DateFormat.format("EEEE", calendar);
		String date = (String) DateFormat.format("EEEE dd-MM-yyyy", calendar);
		// The pattern gives "Weekday DD-MM-YYYY". Each dash becomes ". ", and only the first
		// space, after the weekday, becomes ", ", giving "Weekday, DD. MM. YYYY".
		date = date.replaceAll("-",". ").replaceFirst(" ", ", ");
		char[] stringArray = date.toCharArray();
		// Upper-cases only the first character of the weekday; forecast dates below skip this
		// step.
		stringArray[0] = Character.toUpperCase(stringArray[0]);
		date = String.valueOf(stringArray);
		String cityName = currentJSON.getString("name");
		DataStorage.setCurrentWeather(new WeatherModel(cityName, day, date, timeStamp, temperature, iconDrawId));
	}

	public static void processForecastResult(String jsonData) throws JSONException {
		DataStorage.initWeatherData();
		JSONObject forecastJSON = new JSONObject(jsonData);
		JSONArray weatherDataArray = forecastJSON.getJSONArray(JSON_TAG_FORECAST_ARRAY);
		for (int index = 0; index < weatherDataArray.length(); ++index) {
			JSONObject dayForecast = weatherDataArray.getJSONObject(index);
			float temp = Float.parseFloat(getDayTemperature(dayForecast));
			long timeStamp = dayForecast.getLong("dt");
			timeStamp *= 1000;
			// Keeps only entries later than now. Their temperature was already parsed above, so a
			// malformed temp still throws even for a past entry.
			if (timeStamp <= System.currentTimeMillis()) {
				continue;
			}
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.setTimeInMillis(timeStamp);
			String day = (String) DateFormat.format("EEEE", calendar);
			JSONArray weatherArray = new JSONArray(dayForecast.getString("weather"));
			int iconDrawId = weatherArray.getJSONObject(0).getInt("id");
			String date = (String) DateFormat.format("EEEE dd-MM-yyyy", calendar);
			date = date.replaceAll("-",". ").replaceFirst(" ", ", ");
			DataStorage.getWeatherData().add(new WeatherModel("no_need", day, date, timeStamp, temp, iconDrawId));
		}
	}

	/**
	 * temp is a nested object whose day field is returned as text; {"day": 21.5} gives "21.5".
	 */
	private static String getDayTemperature(JSONObject object) throws JSONException {
		JSONObject temperature = new JSONObject(object.getString("temp"));
		return temperature.getString("day");
	}
}
