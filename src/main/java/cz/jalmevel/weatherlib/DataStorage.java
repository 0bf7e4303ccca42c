/*
 * Process-wide static holder for the latest parsed current weather and the forecast list, both
 * replaced by WeatherDataJSONParser on each parse. The two key strings name the SharedPreferences
 * entries where the downloader caches the raw JSON of the last response that parsed.
 */
package cz.jalmevel.weatherlib;

import java.util.ArrayList;

public class DataStorage {

	public static String WEATHER_DATA_CURRENT_JSON_PREF_KEY		= "weatherDataCurrentJsonKey";
	public static String WEATHER_DATA_FORECAST_JSON_PREF_KEY	= "weatherDataForecastJsonKey";

	private static ArrayList<WeatherModel> weatherData			= new ArrayList<WeatherModel>();
	private static WeatherModel currentWeather					= new WeatherModel();

	public static void initWeatherData() {
		setWeatherData(new ArrayList<WeatherModel>());
	}

	public static void initCurrentWeather() {
		setCurrentWeather(new WeatherModel());
	}

	public static ArrayList<WeatherModel> getWeatherData() {
		return weatherData;
	}

	/**
	 * Swaps the reference itself, so code still holding the old list keeps its old contents.
	 */
	public static void setWeatherData(ArrayList<WeatherModel> weatherData) {
		DataStorage.weatherData = weatherData;
	}

	public static WeatherModel getCurrentWeather() {
		return currentWeather;
	}

	public static void setCurrentWeather(WeatherModel currentWeather) {
		DataStorage.currentWeather = currentWeather;
	}

}
