/*
 * Weather fragment for one city: it reads latitude and longitude bound pairs and a name from its
 * arguments, then queries their centre point. newInstance fills the arguments that init later
 * reads. The download starts in onActivityCreated, after onCreateView has already run init.
 */
package cz.jalmevel.weatherlib.fragments;

import android.os.Bundle;

public class CityWeatherFragment extends WeatherFragment {

	private float lat[];
	private float lon[];
	private String cityName;

	@Override
	public void init() {
		super.init();
		lat = getArguments().getFloatArray("lat");
		lon = getArguments().getFloatArray("long");
		cityName = getArguments().getString("cityName");
		if (!cityName.equalsIgnoreCase("uknown")) {
			locationTv.setText(cityName);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateWeatherForFragment();
	}

	@Override
	public String getQuery() {
		return "lat=" + computeCords(lat) + "&lon=" + computeCords(lon);
	}

	// Midpoint of the two given coordinate bounds
	private float computeCords(float[] input) {
		// For example, bounds 50.0 and 50.2 give 50.1. Each array needs at least two elements.
		return (input[0] + input[1]) / 2;
	}

	public static CityWeatherFragment newInstance(float[] lat, float[] lon, String cityName) {
		Bundle b = new Bundle();
		b.putFloatArray("lat", lat);
		b.putFloatArray("long", lon);
		b.putString("cityName", cityName);
		CityWeatherFragment f = new CityWeatherFragment();
		f.setArguments(b);
		return f;
	}

}
