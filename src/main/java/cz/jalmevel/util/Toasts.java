/*
 * Every overload ends in show, which builds the toast at once on the main thread, or posts it
 * through BaseApp's handler when called from any other thread.
 */
package cz.jalmevel.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cz.jalmevel.BaseApp;

/**
 * Toasts from any thread; without a context they use the application's.
 */
public class Toasts {

    public static void showLongToast(int textRes) {
        showLongToast(BaseApp.getContext(), textRes);
    }

    public static void showLongToast(String text) {
        showLongToast(BaseApp.getContext(), text);
    }

    public static void showLongToast(Context context, int textRes) {
        // The text is resolved from the resource on the calling thread before any posting happens.
        showLongToast(context, context.getString(textRes));
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(int textRes) {
        showShortToast(BaseApp.getContext(), textRes);
    }

    public static void showShortToast(String text) {
        showShortToast(BaseApp.getContext(), text);
    }

    public static void showShortToast(Context context, int textRes) {
        showShortToast(context, context.getString(textRes));
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Toast.makeText needs a thread with a Looper. When called off the main thread, the toast
        // is posted, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // The runnable keeps the context until it runs.
            BaseApp.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
