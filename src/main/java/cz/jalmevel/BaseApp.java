/*
 * Stores the application context and a Handler in static fields during onCreate; both read as null
 * before that.
 */
package cz.jalmevel;

import android.content.Context;
import android.os.Handler;

/**
 * Application base: the app's context and a handler on the main thread, reachable statically.
 */
public class BaseApp extends android.app.Application {

    private static Context context;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The no-argument constructor binds to the current thread's looper, and
        // Application.onCreate runs on the main thread.
        handler = new Handler();
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
