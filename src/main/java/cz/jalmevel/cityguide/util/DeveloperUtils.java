/*
 * Keeps the developer flag in the app preferences. It counts logo taps in a static counter and,
 * once TAPS is reached, sets the flag and shows a toast. It also reads the content export URLs
 * from string resources and relaunches the app through its launcher intent.
 */
package cz.jalmevel.cityguide.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.Toasts;

/**
 * Developer mode: seven taps on the dashboard logo turn it on; it offers other content exports.
 */
public class DeveloperUtils {

    private static final int TAPS = 7;
    /**
     * One counter in memory shared by every view using the listener. It resets only on reaching
     * TAPS or when the process restarts, so taps need not be close together in time.
     */
    private static int taps = 0;

    public static final View.OnClickListener logoClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once developer mode is on, taps are ignored and the counter stays where it is.
            if (isDeveloper()) {
                return;
            }
            taps++;
            // The seventh tap turns the mode on and resets the counter to 0.
            if (taps >= TAPS) {
                taps = 0;
                setIsDeveloper(true);
                Toasts.showShortToast("Jste vývojář.");
            }
        }
    };

    public static boolean isDeveloper() {
        // A missing stored value counts as false.
        return Boolean.TRUE.equals(Application.App.getPreferences().getIsDeveloper());
    }

    public static void setIsDeveloper(boolean isDeveloper) {
        Application.App.getPreferences().putIsDeveloper(isDeveloper);
    }

    public static void log(String message) {
        Log.i("Developer", message);
    }

    public static String getOutputUrl() {
        return Application.App.getContext().getString(R.string.content_output_url);
    }

    public static String getTestDiffUrl() {
        return Application.App.getContext().getString(R.string.content_test_diff_url);
    }

    public static String getTestOutputUrl() {
        return Application.App.getContext().getString(R.string.content_test_output_url);
    }

    /** Starts the app anew from its launcher activity, closing its screens. */
    public static void restartApp() {
        Context ctx = Application.App.getContext();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Without a launcher intent nothing happens.
        if (intent != null) {
            // NEW_TASK lets the application context start an activity. CLEAR_TASK then finishes
            // the app's existing activities in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        }
    }
}
