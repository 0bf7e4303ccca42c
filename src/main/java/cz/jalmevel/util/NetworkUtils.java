/*
 * Checks network state through the ConnectivityManager.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the manager is unavailable, the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // This tests only that the active network is connected, not that a given server can be
        // reached.
        return info != null && info.isConnected();
    }

    public static boolean isOffline(Context context) {
        return !isOnline(context);
    }

    /** Whether a connection is there before a request is made. */
    public static boolean checkConnection(Context context) {
        return isOnline(context);
    }
}
