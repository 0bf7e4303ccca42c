// Stand-in for firebase-jobdispatcher, which the Maven registry does not serve: runs the job's service on a main-looper Handler when its window opens.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<String, Runnable> pending = new HashMap<>();

	private final GooglePlayDriver driver;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public void mustSchedule(final Job job) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					pending.remove(job.tag, this);
				}
				JobService service;
				try {
					service = job.service.newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				service.attach(driver.context);
				service.onStartJob(job);
			}
		};
		synchronized (pending) {
			Runnable old = pending.get(job.tag);
			if (old != null && !job.replaceCurrent) return;
			pending.put(job.tag, run);
			if (old != null) handler.removeCallbacks(old);
		}
		// The job runs once, in this process, after windowStart seconds, and onStopJob is never
		// called, unlike the library.
		handler.postDelayed(run, job.trigger.windowStart * 1000L);
	}
}
