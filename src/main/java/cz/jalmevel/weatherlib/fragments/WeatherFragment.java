/*
 * Base screen for weather views. It inflates the layout, binds the temperature, location and date
 * text views and the forecast list, and hands them to a new WeatherUpdater. Subclasses supply the
 * location part of the request through getQuery. updateWeatherForFragment must run after
 * onCreateView, because init creates the updater there.
 */
package cz.jalmevel.weatherlib.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.jalmevel.weatherlib.R;
import cz.jalmevel.weatherlib.utils.WeatherUpdater;

import org.json.JSONException;

public abstract class WeatherFragment extends Fragment {
	private View			rootView;
	private ListView		forecastListView;
	private WeatherUpdater	mWeatherUpdater;

	/**
	 * Public fields that subclasses such as CityWeatherFragment write to directly after init, for
	 * example the city name.
	 */
	public TextView			temperatureTv, locationTv, todayDateTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_weather, container, false);
		init();
		return rootView;
	}
	
	public void updateWeatherForFragment() {
		try {
			mWeatherUpdater.updateWeather(getQuery());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void init() {
		forecastListView = (ListView) rootView.findViewById(R.id.fragment_weather_forecast_listview);
		listViewHeader();
		temperatureTv = (TextView) rootView.findViewById(R.id.fragment_weather_current_temp_textview);
		locationTv = (TextView) rootView.findViewById(R.id.fragment_weather_current_city_textview);
		todayDateTv = (TextView) rootView.findViewById(R.id.fragment_weather_today_date_textview);
		mWeatherUpdater = new WeatherUpdater(getActivity(), forecastListView, temperatureTv, todayDateTv);
	}

	@SuppressLint("InflateParams")
	private void listViewHeader() {
		View mHeader = getActivity().getLayoutInflater().inflate(R.layout.listview_header, null);
		// Adds the header only when the list has none, so repeated init calls on the same list
		// view still show a single header.
		if (forecastListView.getHeaderViewsCount() < 1) {
			forecastListView.addHeaderView(mHeader);
		}
	}
	
	public abstract String getQuery();
}
