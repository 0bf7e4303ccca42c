/*
 * Collects a highlight report (title, description, one photo, a location and a time label) and
 * hands it to ReportService for upload. The location comes from a single GPS update, from the
 * fused last known location when the API client connects, or from a map picker; a map pick sets
 * manualDefectLocation so later automatic fixes no longer overwrite it. Coordinates are
 * reverse-geocoded on an AsyncTask into the visible location label. The draft survives recreation
 * through the instance Bundle, and survives leaving through default SharedPreferences when the
 * user keeps it on back. Upload progress reaches onStatusChanged only between onStart and onStop,
 * where the service listener is set and cleared.
 */
package cz.jalmevel.cityguide;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import cz.jalmevel.cityguide.camera.ReportService;
import cz.jalmevel.cityguide.camera.ReportStatus;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.Locales;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.taltevik.utils.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One onClick serves both the photo preview and the photo trigger text, and the picker callbacks
 * for gallery and camera share onImagesChosen and onError.
 */
public class HighlightAddActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ReportStatus.ReportStatusListener,
        ImagePickerCallback, View.OnClickListener {

    private static final String TAG = "HighlightAddActivity";

    /**
     * The same key strings are used for both the instance Bundle and SharedPreferences, so
     * renaming one changes what existing saved drafts restore.
     */
    private static final String PARAM_INPUT_HEADER = "highlight_input_HEADER";
    private static final String PARAM_INPUT_DESCRIPTION = "highlight_input_DESCRIPTION";
    private static final String PARAM_INPUT_LOCATION = "highlight_input_LOCATION";
    private static final String PARAM_LATITUDE = "highlight_input_LATITUDE";
    private static final String PARAM_LONGITUDE = "highlight_input_LONGITUDE";
    private static final String PARAM_PHOTO_TAKEN = "highlight_photo_taken";
    private static final String PARAM_MEDIA_PATH = "highlight_media_path";
    private static final String PARAM_THUMBNAIL_PATH = "highlight_thumbnail_path";
    private static final String PARAM_MANUAL_LOCATION_SELECTED = "highlight_input_MANUAL_LOCATION";
    private static final String PARAM_TIME = "highlight_time_created";
    private static final String PARAM_CHOOSER_TYPE = "highlight_chooser_type";
    /**
     * The camera path is written only to the instance Bundle, never to SharedPreferences.
     */
    private static final String PARAM_CAMERA_PATH = "highlight_camera_path";

    private static final int RC_FINE_LOCATION = 1;
    private static final int RC_CAMERA_AND_EXTERNAL_STORAGE = 2;
    private static final int RC_READ_EXTERNAL_STORAGE = 3;

    public static final int REQUEST_IMAGE_CAPTURE_REQ_CODE = 1;

    /**
     * Checked first in onActivityResult, before the image picker library's own request codes.
     */
    public static final int REQUEST_DEFECT_LOCATION_CODE = 2;

    public static final int RESULT_ERROR = -10;

    private EditText editHeader;
    private EditText editDescription;

    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    private GoogleApiClient googleApiClient;

    private ImageView photo;

    /**
     * filePath is the original image that gets uploaded; thumbnailPath is the only image shown in
     * the preview.
     */
    private String filePath;
    private String thumbnailPath;
    /**
     * Path returned by the camera picker when it launches, kept so a newly built picker can be
     * reinitialized on the result.
     */
    private String cameraPath;
    private LocationListener locationListener;

    /**
     * Throughout the class, a value of exactly 0 in either coordinate means no location:
     * validation, map defaults and geocoding on restore all test for it.
     */
    private float latitude;
    private float longitude;

    private RelativeLayout selectLocation;
    private TextView txtLocation;
    private TextView txtDate;
    private TextView photoTrigger;

    private ProgressDialog progressBar;

    private ProgressDialog uploadProgressBar;

    /**
     * Set to true only by loadImage, after a thumbnail is actually shown.
     */
    private boolean photoTaken;

    /**
     * True after a location comes back from the map picker; both automatic location sources skip
     * updates while it is set.
     */
    private boolean manualDefectLocation;

    private int chooserType;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state, R.layout.activity_add_highlight_report);

        // initialize the layout
        actionBar.setTitle(R.string.highlight_title);
        // Action 1 is the send button, handled in onActionClicked.
        actionBar.setAction1Text(R.string.highlight_send);
        actionBar.enableAction1Text(true);

        // Horizontal bar with range 0 to 100, fed directly from the service's progress value.
        uploadProgressBar = new ProgressDialog(this);
        uploadProgressBar.setCancelable(true);
        uploadProgressBar.setMessage(getString(R.string.report_sending));
        uploadProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressBar.setProgress(0);
        uploadProgressBar.setMax(100);

        photoTrigger = (TextView) findViewById(R.id.photoTrigger);
        photoTrigger.setOnClickListener(this);

        photo = (ImageView) findViewById(R.id.photo);
        photo.setOnClickListener(this);
        txtDate = (TextView) findViewById(R.id.date_and_time);
        txtLocation = (TextView) findViewById(R.id.location);
        editHeader = (EditText) findViewById(R.id.editHeader);
        editDescription = (EditText) findViewById(R.id.editDescription);
        selectLocation = (RelativeLayout) findViewById(R.id.select_location);
        // Spinner dialog reused for camera and gallery activation; the picker callbacks hide it.
        progressBar = new ProgressDialog(this);
        selectLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShowMap(v);
            }
        });

        // Create an instance of GoogleAPIClient.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Runs before the draft is restored, but its location callback arrives later, so it sees
        // the restored manualDefectLocation flag.
        handleActualLoaction();

        // Restore UI
        if (state == null) {
            // Fresh start: the draft comes from SharedPreferences, with empty values when none was
            // saved.
            loadDataFromSettings();
        } else {
            // Recreation: the Bundle wins over SharedPreferences. Header and description are not
            // in the Bundle; the EditTexts restore their own text.
            chooserType = state.getInt(PARAM_CHOOSER_TYPE);
            filePath = state.getString(PARAM_MEDIA_PATH);
            thumbnailPath = state.getString(PARAM_THUMBNAIL_PATH);
            cameraPath = state.getString(PARAM_CAMERA_PATH);
            photoTaken = state.getBoolean(PARAM_PHOTO_TAKEN);
            manualDefectLocation = state.getBoolean(PARAM_MANUAL_LOCATION_SELECTED);
            latitude = state.getFloat(PARAM_LATITUDE);
            longitude = state.getFloat(PARAM_LONGITUDE);
            txtDate.setText(state.getString(PARAM_TIME));

            String loc = state.getString(PARAM_INPUT_LOCATION);
            // An empty saved label leaves the location view with its layout visibility.
            if (loc != null && loc.length() > 0) {
                txtLocation.setText(loc);
                txtLocation.setVisibility(View.VISIBLE);
            }
        }
        // The preview is restored only if the original file still exists, even though loadImage
        // displays the thumbnail.
        if (photoTaken && filePath != null && new File(filePath).exists()) {
            loadImage();
        }
    }

    @Override
    public void onBackPressed() {
        String editHeader = this.editHeader.getText().toString();
        String editDescription = this.editDescription.getText().toString();
        // Nothing entered and no map pick means leave without asking; an automatically found
        // location alone does not trigger the prompt.
        if (editHeader.isEmpty() && editDescription.isEmpty() && !photoTaken && !manualDefectLocation) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.report_dialog));

            builder.setPositiveButton(getString(R.string.report_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes keeps the draft in SharedPreferences for the next launch; No
                            // wipes it. Both then close the activity.
                            saveData();
                            finish();
                        }
                    });

            builder.setNegativeButton(getString(R.string.report_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearData();
                            finish();
                        }
                    });

            builder.show();
        }
    }

    /**
     * Persists every draft field except the camera path; apply writes asynchronously.
     */
    private void saveData() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(PARAM_INPUT_HEADER, editHeader.getText().toString());
        editor.putString(PARAM_INPUT_DESCRIPTION, editDescription.getText().toString());
        editor.putString(PARAM_INPUT_LOCATION, txtLocation.getText().toString());
        editor.putBoolean(PARAM_PHOTO_TAKEN, photoTaken);
        editor.putInt(PARAM_CHOOSER_TYPE, chooserType);
        editor.putString(PARAM_MEDIA_PATH, filePath);
        editor.putString(PARAM_THUMBNAIL_PATH, thumbnailPath);
        editor.putBoolean(PARAM_MANUAL_LOCATION_SELECTED, manualDefectLocation);
        editor.putFloat(PARAM_LATITUDE, latitude);
        editor.putFloat(PARAM_LONGITUDE, longitude);
        editor.putString(PARAM_TIME, txtDate.getText().toString());
        editor.apply();
    }

    /**
     * Resets the stored draft and the in-memory flags and coordinates; views, file paths and the
     * chooser type field stay as they are, and each caller finishes or leaves shortly after.
     */
    private void clearData() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(PARAM_INPUT_HEADER, null);
        editor.putString(PARAM_INPUT_DESCRIPTION, null);
        editor.putString(PARAM_INPUT_LOCATION, null);
        editor.putBoolean(PARAM_PHOTO_TAKEN, false);
        editor.putInt(PARAM_CHOOSER_TYPE, 0);
        editor.putString(PARAM_MEDIA_PATH, null);
        editor.putString(PARAM_THUMBNAIL_PATH, null);
        editor.putBoolean(PARAM_MANUAL_LOCATION_SELECTED, false);
        // Zero coordinates read back as no location in loadDataFromSettings.
        editor.putFloat(PARAM_LATITUDE, 0);
        editor.putFloat(PARAM_LONGITUDE, 0);
        editor.putString(PARAM_TIME, null);
        editor.apply();

        photoTaken = false;
        manualDefectLocation = false;
        latitude = 0f;
        longitude = 0f;
    }

    /**
     * Restores a draft saved by saveData; missing keys fall back to empty text, zero coordinates
     * and false flags.
     */
    private void loadDataFromSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        editHeader.setText(settings.getString(PARAM_INPUT_HEADER, ""));
        editDescription.setText(settings.getString(PARAM_INPUT_DESCRIPTION, ""));
        latitude = settings.getFloat(PARAM_LATITUDE, 0f);
        longitude = settings.getFloat(PARAM_LONGITUDE, 0f);
        photoTaken = settings.getBoolean(PARAM_PHOTO_TAKEN, false);
        filePath = settings.getString(PARAM_MEDIA_PATH, null);
        thumbnailPath = settings.getString(PARAM_THUMBNAIL_PATH, null);
        chooserType = settings.getInt(PARAM_CHOOSER_TYPE, 0);
        manualDefectLocation = settings.getBoolean(PARAM_MANUAL_LOCATION_SELECTED, false);

        String location = settings.getString(PARAM_INPUT_LOCATION, "");
        if (location != null && location.length() > 0) {
            txtLocation.setText(location);
            txtLocation.setVisibility(View.VISIBLE);
        } else {
            // With no saved label, the address is geocoded again only when both stored coordinates
            // are non-zero.
            if (latitude != 0 && longitude != 0) {
                refreshAddress();
            }
        }

        String time = settings.getString(PARAM_TIME, "");
        if (time != null && time.length() > 0) {
            txtDate.setText(time);
        } else {
            // No saved time means the report is stamped with the current moment.
            txtDate.setText(CalendarUtils.format(CalendarUtils.now(), "EEEE dd. MMMM yyyy HH:mm"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(PARAM_PHOTO_TAKEN, photoTaken);
        state.putBoolean(PARAM_MANUAL_LOCATION_SELECTED, manualDefectLocation);
        state.putString(PARAM_TIME, txtDate.getText().toString());
        state.putString(PARAM_INPUT_LOCATION, txtLocation.getText().toString());
        state.putFloat(PARAM_LATITUDE, latitude);
        state.putFloat(PARAM_LONGITUDE, longitude);
        state.putInt(PARAM_CHOOSER_TYPE, chooserType);
        state.putString(PARAM_MEDIA_PATH, filePath);
        state.putString(PARAM_THUMBNAIL_PATH, thumbnailPath);
        state.putString(PARAM_CAMERA_PATH, cameraPath);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(getString(R.string.select_photo_menu_title));
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.take_photo));
        menu.add(Menu.NONE, 1, 1, getString(R.string.choose_photo));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any other id returns false so the framework keeps handling the selection.
        if (item.getItemId() == 0) {
            takePicture();
        } else if (item.getItemId() == 1) {
            chooseImage();
        } else {
            return false;
        }
        return true;
    }

    private void showCameraProgress() {
        showCameraProgress(true);
    }

    /**
     * The flag only selects the message: camera activation when true, chooser activation
     * otherwise.
     */
    private void showCameraProgress(boolean camera) {
        progressBar.setCancelable(true);
        progressBar.setMessage(getString(camera ? R.string.report_camera_activation : R.string.report_chooser_activation));
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.show();
    }

    /**
     * hide keeps the same dialog instance so it can be shown again.
     */
    private void hideCameraProgress() {
        progressBar.hide();
    }

    @Override
    public void onActionClicked(View actionView) {
        // Validation runs in order (title, description, photo path, location) and stops at the
        // first failure with a toast. For example, a filled title with an empty description
        // reports the description even if no photo was chosen.
        if (actionView.getId() == R.id.actionbar_txtAction1) {
            String title = editHeader.getText().toString();
            String description = editDescription.getText().toString();
            String address = txtLocation.getText().toString();
            String time = txtDate.getText().toString();

            // validate data
            if (StringUtils.isEmpty(title)) {
                android.widget.Toast.makeText(HighlightAddActivity.this,
                        getString(R.string.report_validation_title),
                        android.widget.Toast.LENGTH_LONG).show();
            } else if (StringUtils.isEmpty(description)) {
                android.widget.Toast.makeText(HighlightAddActivity.this,
                        getString(R.string.report_validation_desc),
                        android.widget.Toast.LENGTH_LONG).show();
            } else if (StringUtils.isEmpty(filePath)) {
                android.widget.Toast.makeText(HighlightAddActivity.this,
                        getString(R.string.report_validation_photo),
                        android.widget.Toast.LENGTH_LONG).show();
            } else if (longitude == 0 || latitude == 0) {
                android.widget.Toast.makeText(HighlightAddActivity.this,
                        getString(R.string.report_validation_location_highlights),
                        android.widget.Toast.LENGTH_LONG).show();
            } else {
                // submit report
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The service receives longitude before latitude, both as decimal strings (14.42f
                // becomes "14.42"). The outcome comes back through onStatusChanged rather than
                // here.
                startService(ReportService.createIntentForHighlights(this, filePath,
                        title, description, String.valueOf(longitude),
                        String.valueOf(latitude), address, time));
            }
        }
    }

    /**
     * Centres the map on the current coordinates when both are non-zero, otherwise on defaults
     * parsed from string resources with Float.valueOf. The same extra names are read back in
     * onActivityResult.
     */
    void onShowMap(View v) {
        Intent intent = LocationPickerMapActivity.intent(this);
        if (latitude != 0 && longitude != 0) {
            intent.putExtra("EXTRA_DEFAULT_LATITUDE", latitude);
            intent.putExtra("EXTRA_DEFAULT_LONGITUDE", longitude);
        } else {
            intent.putExtra("EXTRA_DEFAULT_LATITUDE",
                    Float.valueOf(getString(R.string.default_latitude)));
            intent.putExtra("EXTRA_DEFAULT_LONGITUDE",
                    Float.valueOf(getString(R.string.default_longitude)));
        }
        startActivityForResult(intent, REQUEST_DEFECT_LOCATION_CODE);
    }

    /**
     * Status 1 shows or updates the bar. Any other status dismisses it, and status 2 also clears
     * the stored draft and closes the activity 3.5 seconds later from a separate thread.
     */
    @Override
    public void onStatusChanged(ReportStatus status) {
        // 1 = upload in progress, 2 = upload finished
        if (status.status == 1) {
            if (!uploadProgressBar.isShowing()) {
                uploadProgressBar.show();
            }
            uploadProgressBar.setProgress(status.progress);
        } else {
            if (uploadProgressBar != null) {
                if (uploadProgressBar.isShowing()) {
                    uploadProgressBar.dismiss();
                }
            }
            if (status.status == 2) {
                clearData();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(3500);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * With read permission it opens the gallery picker; the result comes back through
     * onActivityResult, then submit, then onImagesChosen. Without it, EasyPermissions asks and
     * calls this method again after a grant.
     */
    @AfterPermissionGranted(RC_READ_EXTERNAL_STORAGE)
    public void chooseImage() {
        // check permission
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // image chooser
            imagePicker = new ImagePicker(this);
            imagePicker.shouldGenerateThumbnails(true);
            imagePicker.setImagePickerCallback(this);
            Bundle bundle = new Bundle();
            bundle.putInt("android.intent.extras.CAMERA_FACING",
                    Camera.CameraInfo.CAMERA_FACING_FRONT);
            imagePicker.pickImage();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,
                    getString(R.string.external_storage_rationale), RC_READ_EXTERNAL_STORAGE,
                    perms);
        }

    }

    /**
     * Needs both camera and write permission. The path that pickImage returns is kept for
     * rebuilding the picker after recreation; the image arrives through onActivityResult and
     * onImagesChosen.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_EXTERNAL_STORAGE)
    public void takePicture() {
        // check permission
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // image camera picker
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.setCacheLocation(200);
            cameraPicker.setImagePickerCallback(this);
            cameraPicker.shouldGenerateThumbnails(true);
            cameraPath = cameraPicker.pickImage();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,
                    getString(R.string.camera_and_external_storage_rationale),
                    RC_CAMERA_AND_EXTERNAL_STORAGE, perms);
        }

    }

    /**
     * A map result is used only with RESULT_OK and two non-zero coordinates; anything else leaves
     * the location unchanged. Picker results are handled only with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // process intent result
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEFECT_LOCATION_CODE) {
            if (resultCode == RESULT_OK) {
                float latitude = data.getFloatExtra("EXTRA_DEFAULT_LATITUDE", 0);
                float longitude = data.getFloatExtra("EXTRA_DEFAULT_LONGITUDE", 0);
                if (latitude != 0 && longitude != 0) {
                    this.latitude = latitude;
                    this.longitude = longitude;
                    // Marks the location as user-chosen, so GPS and fused fixes that arrive later
                    // are ignored.
                    manualDefectLocation = true;
                    refreshAddress();
                }
            }
        } else if (resultCode == RESULT_OK) {
            // request codes used by the image picker library (device gallery / camera)
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The picker fields are null if the activity was recreated while the external app
                // was open, so they are rebuilt here; the camera picker is given the saved
                // cameraPath.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(cameraPath);
                }
                cameraPicker.submit(data);
            }
        }

    }

    /**
     * Does nothing when thumbnailPath is null, leaving photoTaken and the trigger as they were. A
     * failure while setting the image is only logged, with the original path.
     */
    private void loadImage() {
        try {
            if (thumbnailPath != null) {
                photo.setImageURI(Uri.parse(thumbnailPath));
                photo.setVisibility(View.VISIBLE);
                photoTrigger.setVisibility(View.GONE);
                photoTaken = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot get file content from " + filePath);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // connect leads to onConnected, where the fused last location may fill the coordinates;
        // the service listener is active only while the activity is started.
        googleApiClient.connect();
        ReportService.setListener(this);
    }

    @Override
    protected void onStop() {
        ReportService.setListener(null);
        googleApiClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the single GPS request if it was registered, so the listener is not called after
        // destruction.
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Uses the coordinate fields as they are at call time; without a Geocoder backend the label
     * stays unchanged.
     */
    private void refreshAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (Geocoder.isPresent()) {
                new GetAddressTask(this).execute(new LatLng(latitude, longitude));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * The fused last location is used only with fine-location permission and no map pick. Doubles
     * are narrowed to float, the precision kept everywhere else in the class.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Location lastLocation = null;
        int permissionCheck = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        if (lastLocation != null && !manualDefectLocation) {
            latitude = (float) lastLocation.getLatitude();
            longitude = (float) lastLocation.getLongitude();
            refreshAddress();
        }
    }

    @Override
    public void onImagesChosen(final List<ChosenImage> list) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideCameraProgress();

                ChosenImage image = null;
                if (list != null && list.size() > 0) {
                    image = list.get(0);
                }
                if (image != null) {
                    filePath = image.getOriginalPath();
                    thumbnailPath = image.getThumbnailPath();
                    HighlightAddActivity.this.loadImage();
                }
            }
        });

    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideCameraProgress();
                Toast.makeText(HighlightAddActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressWarnings("unused")
    public void getAddress(View unusedView) {
    }

    @Override
    public void onClick(View v) {
        registerForContextMenu(v);
        openContextMenu(v);
        unregisterForContextMenu(v);
    }

    /**
     * Builds the launch intent through the shared Intents helper and a string resource.
     */
    public static Intent intent(Context context) {
        return Intents.intent(context, R.string.activity_highlight_add);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs again through EasyPermissions once fine location is granted; without the permission it
     * asks for it and no fix is requested yet.
     */
    @AfterPermissionGranted(RC_FINE_LOCATION)
    private void handleActualLoaction() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            EasyPermissions.requestPermissions(this, getString(R.string.fine_rationale), RC_FINE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        // The listener is kept in a field so onDestroy can remove it.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.i(TAG, "onLocationChanged" + location);
                // A map pick made before this fix arrives takes precedence, and the fix is
                // dropped.
                if (location != null && !manualDefectLocation) {
                    latitude = (float) location.getLatitude();
                    longitude = (float) location.getLongitude();
                    manualDefectLocation = false;
                    refreshAddress();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i(TAG, "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(TAG, "provider enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(TAG, "provider disabled");
            }
        };
        // A null looper delivers the callback on this thread's looper, the main thread here, so
        // the listener can update fields and start geocoding directly.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
    }

    // GEOCODER
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
        private Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected String doInBackground(LatLng... params) {

            // Addresses are requested in the Czech locale, whatever the device locale.
            Geocoder geocoder = new Geocoder(mContext, Locales.CZECH);
            String address = null;

            LatLng loc = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one result. An I/O failure or out-of-range coordinates return
                // null, which leaves the label unchanged.
                addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                e1.printStackTrace();
                return null;
            } catch (IllegalArgumentException e2) {
                String errorString = "Illegal arguments "
                        + Double.toString(loc.latitude) + " , "
                        + Double.toString(loc.longitude)
                        + " passed to address service";
                Log.e("LocationSampleActivity", errorString);
                e2.printStackTrace();
                return null;

            }
            if (addresses != null && addresses.size() > 0) {
                String city = null, streetAndNumber = null;
                Address foundAddress = addresses.get(0);
                // Two or more address lines give street and city from lines 0 and 1; otherwise the
                // single address line, or failing that the sub-admin area, is used as the city.
                if (foundAddress.getMaxAddressLineIndex() >= 1) {
                    streetAndNumber = foundAddress.getAddressLine(0);
                    city = foundAddress.getAddressLine(1);

                } else if (foundAddress.getMaxAddressLineIndex() >= 0) {
                    city = foundAddress.getAddressLine(0);
                } else {
                    city = foundAddress.getSubAdminArea();
                }

                // Street and city give "Street 1, City"; only one of them gives that one alone;
                // neither gives null.
                if (city != null && streetAndNumber != null) {
                    address = String.format("%s, %s", streetAndNumber, city);
                } else if (city != null || streetAndNumber != null) {
                    address = streetAndNumber != null ? streetAndNumber : city;
                }

            } else {
                address = null;
            }

            return address;
        }

        @Override
        protected void onPostExecute(String address) {
            // A null result keeps whatever label was shown before.
            if (address != null) {
                txtLocation.setText(address);
                txtLocation.setVisibility(View.VISIBLE);
            }
        }

    }

}
