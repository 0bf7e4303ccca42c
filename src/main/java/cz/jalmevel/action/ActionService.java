package cz.jalmevel.action;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import androidx.core.content.ContextCompat;
import android.util.Log;

import cz.jalmevel.BaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one Action at a time on a single background thread, holding a partial wake lock while the
 * service is alive.
 */
public class ActionService extends Service {

	public static final String INPUT_PARAM_ACTION_ID = "actionId";

	/**
	 * Guards all static state below; publish is also called while this lock is held, so listener
	 * callbacks are posted to the handler rather than run inline.
	 */
	private static final Object lock = new Object();
	private static final String TAG = "ActionExecutorService";
	
	private static List<ActionListener> listeners = new ArrayList<>();
	/**
	 * Set when an action is requested and cleared only in onDestroy, so it also covers the startup
	 * gap before the worker begins.
	 */
	private static boolean running = false;
	private static Action action = null;
	private static Future<?> future = null;

	/**
	 * Takes the pending action under the lock and clears it, so a given action runs at most once
	 * even if several start commands arrive.
	 */
	private class RunnableWrapper implements Runnable {
		private final int startId;

		public RunnableWrapper(int startId) {
			this.startId = startId;
		}

		@Override
		public void run() {
			Action a;
			synchronized (lock) {
				a = action;
				action = null;
			}
			if (a != null) a.execute();
			// Stopping with startId lets the service live on if a newer start command arrived
			// meanwhile.
			stopSelf(startId);
		}
	}
	
	/**
	 * A second call before the worker picks up the pending action replaces it, and the first never
	 * runs.
	 */
	public static void execute(Action action) {
		synchronized (lock) {
			// Change flag indicated that we are running.
			running = true;
			//run foreground mode for API >= 26
			ActionService.action = action;
			Intent intent = new Intent(BaseApp.getContext(), ActionService.class);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(BaseApp.getContext(), intent);
			}else{
				BaseApp.getContext().startService(intent);
			}
		}
	}

	/**
	 * Interrupts the running task and drops any pending one; running stays true until the service
	 * is destroyed.
	 */
	public static void cancel() {
		synchronized (lock) {
			if (null != future) {
				future.cancel(true);
				future = null;
			}
			action = null;
		}
	}

	public static boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}
	
	public static void addListener(final ActionListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	public static void removeListener(ActionListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	/**
	 * Each listener is notified on the handler's thread, after this method returns.
	 */
	public static void publish(final ActionEvent event) {
		synchronized (lock) {
			for (final ActionListener listener: listeners) {
				BaseApp.getHandler().post(new Runnable() {
					@Override
					public void run() {
						listener.onActionEvent(event);
					}
				});
			}
		}
	}

	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private PowerManager.WakeLock wl;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate() - " + this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		this.wl.acquire();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Reads the static action set by execute before startForegroundService; if cancel
			// cleared it first, a plain Action gives the same notification.
			Action a = action != null ? action : new Action();
			startForeground(a.getNotifyId(), a.getForegroundNotification(this));
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()" + this);
		super.onDestroy();
		// Release comes before shutdownNow and so happens even while an interrupted task is still
		// unwinding.
		this.wl.release();
		executorService.shutdownNow();
		synchronized (lock) {
			// Change flag indicated that we aren't running.
			running = false;

			// Publish halting event.
			publish(ActionEvent.HALTING);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "onStart() startId=" + startId);
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand() startId=" + startId);
		handleCommand(intent, startId);
		// Not sticky: after a kill the service is not restarted, because the pending action lives
		// only in memory.
		return START_NOT_STICKY;
	}

	private void handleCommand(Intent intent, int startId) {
		Log.i(TAG, "Sluzba startuje se startId=" + startId);
		submitTask(startId, intent);
	}

	private void submitTask(int startId, Intent intent) {
		Log.d(TAG, "Submitting action to executor service");
		synchronized (lock) {
			future = executorService.submit(new RunnableWrapper(startId));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
