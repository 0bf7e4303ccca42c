// Stand-in for firebase-jobdispatcher's JobService, which the Maven registry does not serve: FirebaseJobDispatcher calls onStartJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void attach(Context base) {
		attachBaseContext(base);
	}
}
