/*
 * Loads the weather settings screen and listens for preference changes while the fragment is
 * alive. A change to the imperial units key sets a static flag that other code can poll with
 * hasUnitsSystemChanged and reset with the setter. This class only ever sets it to true.
 */
package cz.jalmevel.weatherlib.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import cz.jalmevel.weatherlib.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String UNITS_PREFERENCE_KEY = "imperial_units";
	
	/**
	 * Static, so the flag survives this fragment's destruction and can be read without an
	 * instance.
	 */
	private static boolean hasUnitsSystemChanged = false;
	private SharedPreferences mPreferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.weather_settings);
		mPreferences = getPreferenceManager().getSharedPreferences();
		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no change callbacks reach a destroyed
		// fragment.
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equalsIgnoreCase(UNITS_PREFERENCE_KEY)) {
			setHasUnitsSystemChanged(true);
		}
	}

	public static boolean hasUnitsSystemChanged() {
		return hasUnitsSystemChanged;
	}

	public static void setHasUnitsSystemChanged(boolean hasUnitsSystemChanged) {
		SettingsFragment.hasUnitsSystemChanged = hasUnitsSystemChanged;
	}

}
