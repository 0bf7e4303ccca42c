/*
 * Binds a list of WeatherModel entries to ListView rows, one row per entry. getView inflates a row
 * only when no recycled view is given, and keeps its three child views in a ViewHolder set as the
 * view's tag. It then fills the row from the entry's date, from getTempText and from an icon
 * picked by getWeatherIcon.
 */
package cz.jalmevel.weatherlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.jalmevel.weatherlib.R;
import cz.jalmevel.weatherlib.WeatherModel;

import java.util.ArrayList;

public class WeatherListAdapter extends BaseAdapter {

	/**
	 * Held as given and not copied; getCount, getItem and getView read it on each call.
	 */
	private ArrayList<WeatherModel> weatherData;
	private LayoutInflater mInflater;
	private View mView;
	private ViewHolder mHolder;
	private Context ctx;

	public WeatherListAdapter(ArrayList<WeatherModel> weatherData, Context ctx) {
		this.weatherData = weatherData;
		this.mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
	}

	public int getCount() {
		return weatherData.size();
	}

	public Object getItem(int position) {
		return weatherData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mView = convertView;
		// A null convertView means there is no row to recycle, so a new row is inflated with
		// attachToRoot false and gets its holder as a tag. Recycled rows reuse that tag and skip
		// the findViewById lookups.
		if (mView == null) {
			mView = mInflater.inflate(R.layout.weather_list_row, parent, false);
			mHolder = new ViewHolder();
			mHolder.dayNameTV = (TextView) mView
					.findViewById(R.id.fragment_weather_list_row_dayname_textview);
			mHolder.tempTV = (TextView) mView
					.findViewById(R.id.fragment_weather_list_row_temp_textview);
			mHolder.weatherIcon = (ImageView) mView
					.findViewById(R.id.fragment_weather_list_row_weather_icon_imageview);
			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		WeatherModel currentRowData = weatherData.get(position);
		mHolder.dayNameTV.setText(currentRowData.getDate());
		mHolder.tempTV.setText(getTempText(currentRowData));
		mHolder.weatherIcon.setImageResource(getWeatherIcon(currentRowData
				.getWeatherCode()));
		return mView;
	}

	private static class ViewHolder {
		private TextView dayNameTV;
		private TextView tempTV;
		private ImageView weatherIcon;
	}

	/**
	 * Ranges are tested in order and anything unmatched falls back to the unknown icon. For
	 * example, 511 gives snow, 804 gives broken clouds and 505 gives the unknown icon.
	 */
	private int getWeatherIcon(int weatherCode) {
		int resID;
		if (weatherCode >= 200 && weatherCode <= 232)
			resID = R.drawable.ic_storm;
		else if (weatherCode >= 300 && weatherCode <= 321
				|| weatherCode >= 520 && weatherCode <= 531)
			resID = R.drawable.ic_drizzle;
		else if (weatherCode >= 500 && weatherCode <= 504)
			resID = R.drawable.ic_rain;
		else if (weatherCode == 511 || (weatherCode >= 600 && weatherCode <= 622))
			resID = R.drawable.ic_snow;
		else if (weatherCode >= 701 && weatherCode <= 781)
			resID = R.drawable.ic_mist;
		else if (weatherCode == 800)
			resID = R.drawable.ic_sun;
		else if (weatherCode == 801)
			resID = R.drawable.ic_few_clouds;
		else if (weatherCode == 802)
			resID = R.drawable.ic_scattered_clouds;
		else if (weatherCode == 803 || weatherCode == 804)
			resID = R.drawable.ic_broken_clouds;
		else
			resID = R.drawable.ic_uknown;
		return resID;
	}

	public String getTempText(WeatherModel currentRowData) {
		// The int cast truncates toward zero, so 21.7 becomes "21" and -3.9 becomes "-3".
		String tempText = String.valueOf((int) currentRowData
				.getDayTemperaturer());
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Only the suffix depends on "imperial_units", which defaults to false and so to Celsius.
		// The number is used as the model returns it.
		return mPrefs.getBoolean("imperial_units", false) ? tempText
				.concat("°" + "F") : tempText.concat("°" + "C");
	}
}
