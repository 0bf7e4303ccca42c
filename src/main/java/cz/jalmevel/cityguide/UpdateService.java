/*
 * Runs a scheduled background import of content from the update URL and reschedules itself once a
 * day at a configured hour and minute. onRunTask records the latest release timestamp, registers
 * the service as an action listener, starts the import and schedules the next run. onActionEvent
 * then counts messages released since that timestamp, stores the number of new ones and
 * unregisters. onInitializeTasks schedules again when the task system asks for re-initialisation.
 * The static helpers append timestamped lines to, and read back, a log file in the app's files
 * directory.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.TaskParams;

import cz.jalmevel.action.ActionEvent;
import cz.jalmevel.action.ActionListener;
import cz.jalmevel.action.ActionService;
import cz.jalmevel.cityguide.action.ImportAction;
import cz.jalmevel.cityguide.action.ImportActionInterceptor;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.CalendarUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.taltevik.ImporterException;

public class UpdateService extends GcmTaskService implements ActionListener {
    private static final String DEBUG_LOGFILE = "/updateLog.txt";

    /**
     * Length in seconds of the execution window that follows the computed start delay.
     */
    private static final int SIZE_EXECUTION_WINDOW = 10 * 60; // 10 minut
    private static final int DAY_IN_SECONDS = 24 * 60 * 60; // 24:00

    /**
     * Release timestamp taken before the import starts, so onActionEvent can count the messages
     * released by that import.
     */
    private long lastReleaseDate;

    @Override
    public int onRunTask(TaskParams paramsTask) {
        Log.i("Cityguide.UpdateService", "Updating in progress...");
        String url = AppUtils.getUpdateUrl();
        lastReleaseDate = DB.getLastReleaseDateTimestamp();

        // The listener is registered before the import starts so its completion event is not
        // missed.
        ActionService.addListener(this);
        ActionService.execute(new ImportAction(new ImportActionInterceptor(), true, new String[]{url}));
        planUpdateTask(this); // naplanujem dalsi task

        // 0 is the GCM network manager's success result, so the run is not retried.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        planUpdateTask(this); // po update aplikace android maze tasky - tohle nas znovu zregistruje
    }

    /**
     * Type 1 means a successful import; otherwise the exception is cast to ImporterException. The
     * listener removes itself after the import's own event; the service's halting event is not it.
     */
    @Override
    public void onActionEvent(ActionEvent event) {
        if (event == ActionEvent.HALTING) return;
        if (event.type == 1) {
            // Counts messages released after the timestamp stored in onRunTask. Only a positive
            // count updates the new-messages preference, so a run with nothing new leaves the
            // earlier count alone.
            long delta = Math.max(0, DB.getMessageCountReleasedAfter(lastReleaseDate));
            if (delta > 0) { // a jsou nove zpravy
                Application.App.getPreferences().putNewMessagesCount(Math.max(0, delta));
            }
            Log.i("Cityguide.UpdateService", "Succesfully updated.");
        }
        else {
            Log.i("Cityguide.UpdateService", "Update failed: " + ((ImporterException) event.exception).getReason());
        }
        ActionService.removeListener(this);
    }

    /**
     * Naplanuje dalsi update aplikace.
     */
    public static void planUpdateTask(Context context) {
        GcmNetworkManager gcmManager = GcmNetworkManager.getInstance(context);
        gcmManager.schedule(getOneOffTask(context));
    }

    /**
     * Vytvari task, ktery bud probehne dnes, nebo zitra v zadanou hodinu a minutu (z konfigu).
     */
    private static OneoffTask getOneOffTask(Context context) {
        // Target time of day in seconds since midnight, built from the configured update_hour and
        // update_minute strings; a non-numeric value makes parseInt throw.
        long updateTime = (Integer.parseInt(context.getString(R.string.update_minute))
                + 60 * Integer.parseInt(context.getString(R.string.update_hour))) * 60;
        Calendar nowCal = GregorianCalendar.getInstance();
        nowCal.setTime(new Date());
        long now = nowCal.get(Calendar.HOUR_OF_DAY) * 60 + nowCal.get(Calendar.MINUTE);
        // now *= 60 inside the comparison turns minutes into seconds before both the test and the
        // subtraction. With a 06:30 target (23400 s) at 14:00 (50400 s) the target has passed, so
        // interval is 86400 + 23400 - 50400 = 59400 s, which is 06:30 the next day; at 05:00
        // (18000 s) it is 5400 s. An equal time also moves to the next day, and the seconds of the
        // current minute are ignored.
        int interval = (int) ((updateTime <= (now *= 60) ? DAY_IN_SECONDS : 0) + updateTime - now);

        nowCal.add(Calendar.SECOND, interval);
        Log.i("Cityguide.UpdateService", "Setting task to "
                + CalendarUtils.format(new Date(nowCal.getTimeInMillis()), "d.M. HH:mm.ss")
                + " +- " + SIZE_EXECUTION_WINDOW + "s");
        // setUpdateCurrent replaces an earlier task with the same tag (the app name), so each call
        // leaves one pending update, which may start anywhere from interval to interval + 600
        // seconds.
        return new OneoffTask.Builder()
                .setService(UpdateService.class)
                .setRequiredNetwork(1)
                .setTag(context.getString(R.string.app_name))
                .setExecutionWindow(interval, interval + SIZE_EXECUTION_WINDOW)
                .setUpdateCurrent(true)
                .build();
    }

    public static void writeDebugLog(String string, Context context) {
        // Returns at once; the append happens on a background thread.
        new FileWorkerAsyncTask(context, string).execute();
    }

    /**
     * Returns the whole log with each line ended by the platform line separator, or an empty
     * string when the file does not exist. A read error returns the lines read up to that point.
     */
    public static String readLogFile(Context context) {
        File logFile = new File(context.getFilesDir() + DEBUG_LOGFILE);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(logFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        // log zatim neexistuje
        if (fis == null) {
            return "";
        }
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader buffreader = new BufferedReader(isr);

        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = buffreader.readLine()) != null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return sb.toString();
    }


    private static class FileWorkerAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String message;

        public FileWorkerAsyncTask(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File logFile = new File(context.getFilesDir() + DEBUG_LOGFILE);
            try {
                String time = CalendarUtils.format(new Date(), "d.M.yyyy HH:mm.ss");
                // Opened in append mode, so each call adds one "time message" line to the end; any
                // failure is only printed.
                FileOutputStream stream = new FileOutputStream(logFile, true);
                StringBuilder sb = new StringBuilder(time);
                sb.append(" ").append(message).append(System.getProperty("line.separator"));
                stream.write(sb.toString().getBytes());
                stream.flush();
                stream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
