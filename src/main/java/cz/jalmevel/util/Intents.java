/*
 * Builds intents for the app's own screens and for common actions handled by other apps, such as
 * dialling, email, the browser, PDF viewers, calendars and the app store. The builders only create
 * intents, and startSafe is the one place that starts them.
 */
package cz.jalmevel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.annotation.StringRes;

import cz.jalmevel.BaseApp;

import java.util.Date;

/**
 * Intents of the app's screens and of other apps' common actions.
 */
public class Intents {

    /** An intent for the activity whose class name the string resource holds. */
    public static Intent intent(Context context, @StringRes int activityClassName) {
        // The resource must hold a fully qualified class name. setClassName pairs it with the
        // package of the given context.
        return new Intent().setClassName(context, context.getString(activityClassName));
    }

    /** Starts the intent; a null intent starts nothing, and where no activity handles it, logs; false when none started. */
    public static boolean startSafe(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // Android requires a new task when starting an activity from a context that is not an
            // Activity, such as the application context. Note that this changes the caller's
            // intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("Intents", "No activity for " + intent, e);
            return false;
        }
    }

    public static Intent callPhoneNumber(String number) {
        // ACTION_DIAL only fills in the number in the dialer; the user still starts the call.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    public static Intent sendEmail(String address) {
        // SENDTO with a mailto address limits the choice to email apps.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
    }

    public static Intent browseURL(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent browseURL(String url, boolean newTask) {
        Intent intent = browseURL(url);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent openPDFnew(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The viewer app is granted read access to the URI, which it needs to open a content URI
        // owned by this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent addToCalendar(String title, Date begin, Date end, String description, String location) {
        // ACTION_INSERT opens the calendar app's event editor, and nothing is saved until the user
        // confirms there.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        if (begin != null) {
            // The times are milliseconds since the epoch. When begin or end is null, it is left
            // for the calendar app to choose.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        return intent;
    }

    public static Intent openAppStore() {
        // Points the store at this app's own package.
        return openAppStore(BaseApp.getContext().getPackageName());
    }

    public static Intent openAppStore(String packageName) {
        // The market scheme needs a store app to handle it. Without one, startSafe returns false.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
