package cz.jalmevel.cityguide.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cz.jalmevel.cityguide.DashboardActivity;

/**
 * Opens a Facebook page in the Facebook app when it is installed, else in the browser, behind the
 * leave-app dialog. No sign-in takes place here, so no result is ever its own.
 */
public class FacebookUtil {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public void loginAndNavigateToPage(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
        intent.setPackage(FACEBOOK_PACKAGE);
        // setPackage limits resolution to that package, so null means no installed Facebook
        // activity handles the link.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            DashboardActivity.showLeaveDialog(activity, url);
        } else {
            DashboardActivity.showLeaveDialog(activity, intent);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
