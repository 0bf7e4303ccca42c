/*
 * Registers the one repeating broadcast that runs the street-cleaning check in AlarmReceiver once
 * a day. The public static setupAlarm is shared by the boot receiver and any other caller that
 * needs to (re)start the schedule.
 */
package cz.jalmevel.cityguide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Receiver is fired after device reboot and sets up the daily alarm checking street cleaning.
 */
public class AlarmSetupReceiver extends BroadcastReceiver {

    private final static String TAG = AlarmSetupReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "After reboot - setting up alarm");
        setupAlarm(context);
    }

    public static void setupAlarm(Context context) {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // receiver. Together with the cancel below, repeated calls leave a single alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first check runs 15 seconds from now, not at a fixed time of day.
        calendar.add(Calendar.SECOND, 15);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // The interval is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. RTC does not wake a
        // sleeping device, so a due check waits until the device is awake.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000L, pendingIntent);
    }
}
