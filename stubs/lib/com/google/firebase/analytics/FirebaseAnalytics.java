// Stand-in for Firebase Analytics: the real SDK reports to Google's servers, which this machine can't reach.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}
}
