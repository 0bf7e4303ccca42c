/*
 * Screen sizes in pixels, and conversion from dp to pixels.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cz.jalmevel.BaseApp;

public class ScreenUtils {

    public static int getScreenMinSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the smaller of width and height gives the same answer in portrait and in
        // landscape.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenMaxSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static float convertDpToPixel(float dp) {
        // This multiplies dp by the display density; for example, 10 dp at density 2.0 gives 20.0
        // px. It uses the application context's metrics, not an activity's.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                BaseApp.getContext().getResources().getDisplayMetrics());
    }
}
