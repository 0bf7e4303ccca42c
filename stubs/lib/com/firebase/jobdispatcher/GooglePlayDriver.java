// Stand-in for firebase-jobdispatcher's GooglePlayDriver, which the Maven registry does not serve: holds the context jobs run in.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

	final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context.getApplicationContext();
	}
}
