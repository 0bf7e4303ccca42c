/*
 * Hosts one CityWeatherFragment built from intent extras that carry a city name and latitude and
 * longitude bound pairs. The static isDestroyed flag and localActivity reference are shared with
 * LoadingDialog and the downloader: they check the flag before showing or dismissing, and finish
 * this activity on timeout. Every exit path (back, finish, destroy) calls cancelActivity, which
 * raises the flag and cancels any running download.
 */
package cz.jalmevel.weatherlib;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.MenuItem;

import cz.jalmevel.weatherlib.fragments.CityWeatherFragment;
import cz.jalmevel.weatherlib.utils.WeatherUpdater;

public class CityWeatherActivity extends FragmentActivity {

	public static final String	PARAM_INTENT_CITY_NAME		= "cityName";
	public static final String	PARAM_INTENT_LAT_CORDS		= "latitudeCords";
	public static final String	PARAM_INTENT_LON_CORDS		= "longtitudeCords";

	/**
	 * Set true by cancelActivity and reset on each onCreate. While it is true, LoadingDialog skips
	 * show and its automatic dismiss.
	 */
	public static boolean		isDestroyed					= false;
	public static Activity		localActivity				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_weather);
		isDestroyed = false;
		localActivity = this;
		getActionBar().setIcon(new ColorDrawable(0));
		// Only on first creation. After a restore the fragment manager brings back the existing
		// fragment, so adding again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, dispatchHealthyFragment()).commit();
		}
	}

	private CityWeatherFragment dispatchHealthyFragment() {
		if (getIntent() != null) {
			return CityWeatherFragment.newInstance(getIntent().getFloatArrayExtra(PARAM_INTENT_LAT_CORDS),
					getIntent().getFloatArrayExtra(PARAM_INTENT_LON_CORDS), getIntent().getStringExtra(PARAM_INTENT_CITY_NAME));
		} else {
			return new CityWeatherFragment();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		cancelActivity();
		super.onBackPressed();
	}

	public static void cancelActivity() {
		isDestroyed = true;
		if (WeatherUpdater.getDownloader() != null) {
			WeatherUpdater.getDownloader().cancel(true);
			WeatherUpdater.setDownloader(null);
		}
	};

	@Override
	protected void onDestroy() {
		cancelActivity();
		// Clears the static reference only if no newer instance has already replaced it in its own
		// onCreate.
		if (localActivity == this) {
			localActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		cancelActivity();
		super.finish();
	}
}
