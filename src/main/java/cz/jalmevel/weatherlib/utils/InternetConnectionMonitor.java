/*
 * Checks the active network, and shows the library's own error toast when there is none.
 */
package cz.jalmevel.weatherlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cz.jalmevel.weatherlib.R;

public class InternetConnectionMonitor {

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected active network counts, so a network that is still connecting reads as
		// false.
		return info != null && info.isConnected();
	}

	public static void showNoNetworkError(Context ctx) {
		// Toast.makeText needs a Looper thread, so this should be called from the main thread.
		Toast.makeText(ctx, R.string.no_network_error, Toast.LENGTH_SHORT).show();
	}

}
