/*
 * Sends one new event to the server as a multipart POST on the IntentService worker thread. It
 * first checks connectivity, then reads the form fields and image URIs from the intent extras and
 * builds the request with Ion. It then blocks until the server answers. Upload progress, success
 * and failure are reported as ReportStatus values through publishStatus, which passes them to the
 * one static listener that UI code registers with setListener. Success and failure also show a
 * toast.
 */
package cz.jalmevel.cityguide;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import cz.jalmevel.cityguide.camera.ReportStatus;
import cz.jalmevel.cityguide.util.HttpsUtils;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Asynchronni sluzba pro odeslani nove udalosti.
 */
public class NewEventService extends IntentService
{
    public static final String TAG = NewEventService.class.getSimpleName();

    /**
     * Shared by every instance of the service and by whoever registers it. It is read and written
     * only while holding the NewEventService.class monitor, so a status posted later sees the
     * latest listener, or null, in which case the status is dropped.
     */
    private static ReportStatus.ReportStatusListener listener;

    public NewEventService()
    {
        super("NewEventService");
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // When offline, nothing is built or sent, and the same status (3, 100) and toast as the
        // catch block are published.
        if (!NetworkUtils.isOnline(getApplicationContext()))
        {
            publishStatus(new ReportStatus(3, 100));
            Toasts.showLongToast(R.string.report_sending_failure);
            return;
        }

        try
        {
            // Priprava HTTPS.
            HttpsUtils.init(this);

            // A missing extra defaults to 0, so the date sent is epoch time 0 in "d.M.yyyy HH:mm"
            // form, not an empty field.
            String from = CalendarUtils.format(new Date(BundleUtils.getLong(intent, "param_datetime_from", 0l)), "d.M.yyyy HH:mm");
            String to = CalendarUtils.format(new Date(BundleUtils.getLong(intent, "param_datetime_to", 0l)), "d.M.yyyy HH:mm");
            String type = "";

            // param_type is 1-based; 0 or a missing extra leaves type empty (a null part cannot be sent).
            int paramType = BundleUtils.getInt(intent, "param_type", 0);
            if (paramType > 0)
            {
                List<String> types = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.newevent_type_values)));
                // An index past the end of the values array also leaves type empty instead of
                // throwing.
                if (types.size() >= paramType)
                {
                    // Converts the 1-based index to a list index: with param_type 2, the second
                    // entry of newevent_type_values is sent.
                    type = types.get(paramType - 1);
                }
            }

            // The server URL comes from a string resource, and the method is set explicitly to
            // POST for the multipart body built below.
            Builders.Any.B builder = Ion.with(this).load("POST", getString(R.string.api_url_add_event));

            Builders.Any.M multipart = builder.uploadProgressHandler(new ProgressCallback()
            {
                @Override
                public void onProgress(long uploaded, long total)
                {
                    // Converts bytes to a whole percentage, for example 512 of 2048 bytes gives
                    // 0.25 * 100 = 25. The float cast keeps the integer division from truncating
                    // to 0.
                    publishStatus(new ReportStatus(1, (int) (((float) uploaded / total) * 100f)));
                }
            })

            .setMultipartParameter("name", BundleUtils.getString(intent, "param_name"))
                .setMultipartParameter("type", type)
                .setMultipartParameter("place", BundleUtils.getString(intent, "param_location"))
                .setMultipartParameter("placeNote", BundleUtils.getString(intent, "param_place"))
                .setMultipartParameter("description", BundleUtils.getString(intent, "param_description"))
                .setMultipartParameter("url", BundleUtils.getString(intent, "param_url"))
                .setMultipartParameter("dateFrom", from)
                .setMultipartParameter("dateTo", to)
                .setMultipartParameter("hour", BundleUtils.getString(intent, "param_datenote"))
                .setMultipartParameter("email", BundleUtils.getString(intent, "param_email"))
                .setMultipartParameter("phone", BundleUtils.getString(intent, "param_phone"));

            // Holds URI strings, each turned into a file path below. A missing list simply sends
            // no attachments.
            ArrayList<String> images = intent.getExtras().getStringArrayList("param_images");

            // Attachment numbering starts at 1 and advances only when a file is actually added, so
            // null entries or missing files leave no gaps: three images with the second missing
            // become attachments[1] and attachments[2].
            int attachmentCount = 1;
            if (images != null)
            {
                for (String image : images)
                {
                    if (image != null)
                    {
                        // Only the path part of the URI is used, so only URIs naming a local file
                        // can match an existing File.
                        File attachment = new File(Uri.parse(image).getPath());

                        if (attachment.exists())
                        {
                            multipart = multipart.setMultipartFile("attachments[" + attachmentCount + "]", attachment);
                            attachmentCount++;
                        }
                    }
                }
            }

            // Upload na server.
            String result = multipart.asString().get();
            // Reached only after the blocking get() above returned the server's response as a
            // string. Any failure while building or uploading jumps to the catch block instead.
            Log.i(TAG, "UPLOADING SUCCESS WITH RESULT " + result);

            Toasts.showLongToast(getString(R.string.event_success));
            // The toast is shown before the final status (2, 100) is published, and that status is
            // published after every progress update from this upload.
            publishStatus(new ReportStatus(2, 100));
        }
        catch (Exception e)
        {
            // Any exception, from HTTPS setup, the extras, or the upload future, ends in the same
            // toast and status (3, 100).
            Log.i(TAG, "UPLOADING ERROR");
            Toasts.showLongToast(R.string.report_sending_failure);
            publishStatus(new ReportStatus(3, 100));
        }
    }

    /**
     * Locks on the class, the same monitor publishStatus uses, so swapping or clearing the
     * listener cannot interleave with a delivery. Passing null stops deliveries.
     */
    public synchronized static void setListener(ReportStatus.ReportStatusListener listener)
    {
        NewEventService.listener = listener;
    }

    public void publishStatus(final ReportStatus status)
    {
        // Posts to the application's handler so the listener runs on that handler's thread rather
        // than on the service worker or Ion callback thread.
        Application.App.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (NewEventService.class)
                {
                    if (listener != null)
                    {
                        listener.onStatusChanged(status);
                    }
                }
            }
        });
    }
}
