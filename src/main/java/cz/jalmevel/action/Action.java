package cz.jalmevel.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import cz.jalmevel.http.HttpInterceptor;
import cz.jalmevel.http.SingleThreadHttpClient;
import cz.jalmevel.utils.R;

/**
 * Base class for background work run by ActionService; subclasses put their work in onExecution
 * and get a fresh HTTP client in the http field.
 */
public class Action implements INotifiableForegroundAction {

	private static final String TAG = Action.class.getSimpleName();

	protected HttpInterceptor httpInterceptor;
	protected SingleThreadHttpClient http;
	
	public Action() {
		this(null);
	}
	
	public Action(HttpInterceptor httpInterceptor) {
		this.httpInterceptor = httpInterceptor;
	}

	protected void onExecution() throws Exception {};

	/**
	 * Runs the action and publishes exactly one success or failure event, except on interruption,
	 * which is only logged and publishes nothing.
	 */
	public void execute() {
		try {
			// The client is created per execution so the finally block can close it even when
			// onExecution throws.
			http = new SingleThreadHttpClient(httpInterceptor);
			Log.i(TAG, "Action started");
			
			onExecution();
			
			Log.i(TAG, "Action finished");
			ActionService.publish(ActionEvent.success());
		}
		catch (InterruptedException e) {
			Log.e(TAG, "Action interrupted", e);
		}
		catch (Exception e) {
			Log.e(TAG, "Exception", e);
			ActionService.publish(ActionEvent.failure(e));
		}
		finally {
			// The client stays assigned after close, so http must not be reused once execute
			// returns.
			if (null != http) http.close();
		}
	}
	@Override
	@RequiresApi(api = Build.VERSION_CODES.O)
	public Notification getForegroundNotification(Context context) {
		// The channel is created on every call; on API 26 and up the builder needs an existing
		// channel with this id.
		String NOTIFICATION_CHANNEL_ID = context.getString(R.string.notification_channel_update);
		if((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) != null){
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Aktualizační služba", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
		}

		Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setContentTitle("Aktualizace")
				.setContentText("Probíhá aktualizace dat v aplikaci.")
				.setSmallIcon(R.drawable.ic_notif_sync)
				.build();

		return notification;

	}

	@Override
	public int getNotifyId() {
		// Fixed id for the foreground notification; it must not clash with other notification ids
		// the app posts.
		return 8726;
	}

}
