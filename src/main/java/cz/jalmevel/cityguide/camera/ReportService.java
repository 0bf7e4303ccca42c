/*
 * Uploads a defect or highlight report as a multipart request to the report_url resource on the
 * IntentService worker thread. Callers build the intent with createIntentForDefects or
 * createIntentForHighlights, which store the form fields as string extras. onHandleIntent copies
 * those extras into Ion multipart parameters and adds the photo file when it exists. Progress and
 * the final outcome go to the single static listener as ReportStatus objects, posted through the
 * application handler. A toast tells the user whether sending worked.
 */
package cz.jalmevel.cityguide.camera;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.HttpsUtils;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;

import java.io.File;

public class ReportService extends IntentService {
    public static final String TAG = ReportService.class.getSimpleName();

    /**
     * Extra keys shared by createIntent, which writes them, and onHandleIntent, which reads them
     * back.
     */
    private static final String PARAM_CUSTOMER = "param_customer",
            PARAM_HEADER = "param_header",
            PARAM_DESCRIPTION = "param_desc",
            PARAM_LATITUDE = "param_latitude",
            PARAM_LONGITUDE = "param_longitude",
            PARAM_ADDRESS = "param_address",
            PARAM_TIME = "param_time",
            PARAM_CATEGORY = "param_category",
            PARAM_ONESIGNAL_ID = "param_onesignal_id",
            PARAM_FILE_NAME = "file_name";
    /**
     * One listener for all service instances. It is read and written only while holding the
     * ReportService class lock.
     */
    private static ReportStatus.ReportStatusListener listener;

    public ReportService() {
        super("DefectService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Without a connection the request is never built: the method sends a failure status with
        // progress 100 and returns.
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            publishStatus(new ReportStatus(ReportStatus.STATUS_FAILURE, 100));
            Toasts.showLongToast(R.string.report_sending_failure);
            return;
        }
        try {
            HttpsUtils.init(this);
            final Builders.Any.M builder = Ion.with(this)
                    .load(getString(R.string.report_url))
                    .uploadProgressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            // The float cast avoids integer division, which would give 0 until the
                            // upload finished. Example: 512 of 2048 bytes gives 0.25 * 100 = 25.
                            int progress = (int) ((uploaded / (float) total) * 100);
                            Log.d(TAG, "progress: " + progress);
                            publishStatus(new ReportStatus(ReportStatus
                                    .STATUS_UPLOADING, progress));
                        }
                    }).setMultipartParameter("customer", BundleUtils.getString(intent,
                            PARAM_CUSTOMER))
                    .setMultipartParameter("name", BundleUtils.getString(intent,
                            PARAM_HEADER))
                    .setMultipartParameter("desc", BundleUtils.getString(intent,
                            PARAM_DESCRIPTION))
                    .setMultipartParameter("latitude", BundleUtils.getString(intent,
                            PARAM_LATITUDE))
                    .setMultipartParameter("longitude", BundleUtils.getString(intent,
                            PARAM_LONGITUDE))
                    .setMultipartParameter("address", BundleUtils.getString(intent,
                            PARAM_ADDRESS))
                    .setMultipartParameter("time", BundleUtils.getString(intent,
                            PARAM_TIME))
                    .setMultipartParameter("userId", BundleUtils.getString(intent,
                            PARAM_ONESIGNAL_ID));
            String category = BundleUtils.getString(intent, PARAM_CATEGORY);
            // The category is added only when it is non-empty. Highlight intents store a null
            // category.
            if (StringUtils.isNotEmpty(category)) {
                builder.setMultipartParameter("category", category);
            }
            // Read straight from the extras. If the path is missing, or points to a file that does
            // not exist, the report is sent without an attachment.
            String fileName = intent.getExtras().getString(PARAM_FILE_NAME);
            if (fileName != null) {
                File attachment = new File(fileName);
                if (attachment.exists()) {
                    builder.setMultipartFile("attachments[1]", attachment);
                }
            }
            final Builders.Any.M finalBuilder = builder;
            // get blocks this worker thread until the response arrives. Any exception from
            // building or sending the request ends in the catch below.
            String result = finalBuilder.asString()
                    .get();
            Log.i(TAG, "UPLOADING SUCCESS WITH RESULT " + result);
            Toasts.showLongToast(R.string.report_sending_success);
            publishStatus(new ReportStatus(ReportStatus
                    .STATUS_OK, 100));

        } catch (Exception e) {
            // Every failure, including an interrupted wait, is reported the same way as being
            // offline: a failure status at 100 and the failure toast.
            Log.i(TAG, "UPLOADING ERROR");
            Toasts.showLongToast(R.string.report_sending_failure);
            publishStatus(new ReportStatus(ReportStatus.STATUS_FAILURE, 100));
        }
    }

    /**
     * Takes the same class lock as publishStatus, so replacing the listener never overlaps with a
     * delivery.
     */
    public static synchronized void setListener(ReportStatus.ReportStatusListener lst) {
        listener = lst;
    }

    public void publishStatus(final ReportStatus status) {
        // The listener is looked up when the posted runnable runs, not when it is posted. It
        // receives statuses on the handler's thread, and a listener set to null in between gets
        // nothing.
        Application.App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (ReportService.class) {
                    if (listener != null) {
                        listener.onStatusChanged(status);
                    }
                }
            }
        });
    }

    /**
     * Each parameter is stored under its key, including null values, and the intent names this
     * service as its explicit target.
     */
    private static Intent createIntent(Context context, String customer, String fileName, String header, String description,
                                       String longitude, String latitude, String address, String time, String category,
                                       String oneSignalId) {
        Intent result = new Intent();
        result.setClass(context, ReportService.class);
        Bundle data = new Bundle();
        data.putString(PARAM_CUSTOMER, customer);
        data.putString(PARAM_FILE_NAME, fileName);
        data.putString(PARAM_HEADER, header);
        data.putString(PARAM_DESCRIPTION, description);
        data.putString(PARAM_LONGITUDE, longitude);
        data.putString(PARAM_LATITUDE, latitude);
        data.putString(PARAM_ADDRESS, address);
        data.putString(PARAM_TIME, time);
        data.putString(PARAM_CATEGORY, category);
        data.putString(PARAM_ONESIGNAL_ID, oneSignalId);
        result.putExtras(data);
        return result;
    }

    public static Intent createIntentForDefects(Context context, String fileName, String header, String description,
                                                String longitude, String latitude, String address, String time,
                                                String category, String oneSignalId) {
        // The customer name comes from a string resource. Defect and highlight reports differ only
        // in that value and in the category and user id fields.
        return createIntent(context, context.getString(R.string.report_defects_customer_name), fileName,
                header, description, longitude, latitude, address, time, category, oneSignalId);
    }

    public static Intent createIntentForHighlights(Context context, String fileName, String header, String description,
                                                   String longitude, String latitude, String address, String time) {
        // Highlight reports send no category and an empty user id.
        return createIntent(context, context.getString(R.string.report_highlights_customer_name), fileName,
                header, description, longitude, latitude, address, time, null, "");
    }
}
