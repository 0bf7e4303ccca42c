// Stand-in for Crashlytics (Fabric), which the Maven registry does not serve: reports go to Logcat only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void setInt(String key, int value) {
		Log.i(TAG, key + "=" + value);
	}
}
