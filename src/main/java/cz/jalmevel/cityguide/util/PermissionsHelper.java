/*
 * Checks one runtime permission for an activity and does nothing when it is already granted.
 * Otherwise it shows a long toast when the system says a rationale should be shown, or else asks
 * the system for the permission with request code 1.
 */
package cz.jalmevel.cityguide.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.jalmevel.util.Toasts;

public class PermissionsHelper {

    /**
     * Id to identify a permission request.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    public static void checkForPermission(Activity context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                Toasts.showLongToast(context, "Potřebuješ permission...");
            } else {
                // The user's answer reaches the activity's onRequestPermissionsResult with this
                // request code.
                ActivityCompat.requestPermissions(context, new String[]{permission}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    public static void handlePermission(Context context, String permission) {

    }
}
