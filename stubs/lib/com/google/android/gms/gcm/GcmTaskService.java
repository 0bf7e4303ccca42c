// Stand-in for play-services-gcm's GcmTaskService, which the Maven registry does not serve: GcmNetworkManager calls onRunTask.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

	public abstract int onRunTask(TaskParams params);

	public void onInitializeTasks() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void attach(Context base) {
		attachBaseContext(base);
	}
}
