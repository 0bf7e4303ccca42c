/*
 * Reads this app's own version details from the package manager, and a content version from an
 * update address.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Platform {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this exception should not occur. It is
            // turned into an unchecked exception so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /** The content version: the last path segment of the content's update address. */
    public static String getDatabaseVersionName(String updateContentUrl) {
        // The version is the last path segment. For example, an address whose path is /content/v12
        // gives "v12". An address with no path segments gives null.
        return updateContentUrl == null ? null : Uri.parse(updateContentUrl).getLastPathSegment();
    }
}
