// Stand-in for play-services-gcm's GcmNetworkManager, which the Maven registry does not serve: runs the task's service on a main-looper Handler when its window opens.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<String, Runnable> pending = new HashMap<>();

	private final Context context;

	private GcmNetworkManager(Context context) {
		this.context = context;
	}

	public static GcmNetworkManager getInstance(Context context) {
		return new GcmNetworkManager(context.getApplicationContext());
	}

	public void schedule(final OneoffTask task) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					pending.remove(task.tag, this);
				}
				GcmTaskService service;
				try {
					service = task.service.newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				service.attach(context);
				service.onRunTask(new TaskParams(task.tag));
			}
		};
		synchronized (pending) {
			Runnable old = pending.put(task.tag, run);
			if (old != null) handler.removeCallbacks(old);
		}
		// The task runs in this process after windowStart seconds whatever network is present; the
		// library waits for the required network within the window.
		handler.postDelayed(run, task.windowStart * 1000);
	}
}
