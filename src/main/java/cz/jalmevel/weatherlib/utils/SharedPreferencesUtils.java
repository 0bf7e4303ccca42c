/*
 * Overloaded read and write helpers on the app's default SharedPreferences, one pair each for
 * String, long and boolean. Writes use apply, so the new value is visible to later reads at once
 * while the disk write happens asynchronously.
 */
package cz.jalmevel.weatherlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtils {

	public static void setPreferenceData(Context context, String key, String data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, data);
		editor.apply();
	}

	public static void setPreferenceData(Context context, String key, long data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, data);
		editor.apply();
	}

	public static void setPreferenceData(Context context, String key, boolean data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, data);
		editor.apply();
	}

	public static String getPreferenceData(Context context, String key, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String data = prefs.getString(key, defaultValue);
		// An empty stored string comes back as the literal "Error", so callers never receive an
		// empty string. A missing key returns defaultValue, which must be non-null because
		// equalsIgnoreCase is called on the result.
		if (data.equalsIgnoreCase("")) {
			return "Error";
		}
		return data;
	}

	public static long getPreferenceData(Context context, String key, long defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long data = prefs.getLong(key, defaultValue);
		return data;
	}

	public static boolean getPreferenceData(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean data = prefs.getBoolean(key, defaultValue);
		return data;
	}
}
