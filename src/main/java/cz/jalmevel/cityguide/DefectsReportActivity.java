/*
 * Collects a defect report (title, description, photo, map location, optional category) and hands
 * it to ReportService for upload. onCreate fills the form either from the saved instance state
 * after recreation or from a draft kept in default SharedPreferences; pressing back with any input
 * asks whether to keep that draft (saveData) or drop it (clearData). The location comes from the
 * fused provider until the user picks a point on the map, after which manualDefectLocation stops
 * automatic fixes from overwriting it. Coordinates are turned into an address by
 * FetchAddressIntentService, whose reply arrives through AddressResultReceiver. Upload progress
 * comes back through onStatusChanged while the activity is started.
 */
package cz.jalmevel.cityguide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import cz.jalmevel.cityguide.camera.ReportService;
import cz.jalmevel.cityguide.camera.ReportStatus;
import cz.jalmevel.cityguide.map.FetchAddressIntentService;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Defects report activity.
 */
@SuppressWarnings("deprecation")
public class DefectsReportActivity extends BaseActivity implements ReportStatus.ReportStatusListener, ImagePickerCallback, View.OnClickListener {

    /**
     * Builds the launch intent from the activity name held in a string resource.
     */
    public static Intent intent (Context context) {
        return Intents.intent(context, R.string.activity_defects_report);
    }

    /**
     * Keys shared by the SharedPreferences draft and the instance-state Bundle, so both stores use
     * the same names. PARAM_CAMERA_PATH is written only to the Bundle.
     */
    private static final String TAG = DefectsReportActivity.class.getSimpleName();
    private static final String PARAM_INPUT_HEADER = "input_HEADER";
    private static final String PARAM_INPUT_DESCRIPTION = "input_DESCRIPTION";
    private static final String PARAM_INPUT_LOCATION = "input_LOCATION";
    private static final String PARAM_PHOTO_TAKEN = "photo_taken";

    private static final String PARAM_LATITUDE = "input_LATITUDE";
    private static final String PARAM_LONGITUDE = "input_LONGITUDE";
    private static final String PARAM_MANUAL_LOCATION_SELECTED = "input_MANUAL_LOCATION";
    private static final String PARAM_TIME = "time_created";
    private static final String PARAM_MEDIA_PATH="media_path";
    private static final String PARAM_CATEGORY_POSITION="category_position";
    private static final String PARAM_CHOOSER_TYPE="chooser_type";
    private static final String PARAM_THUMBNAIL_PATH="thumbnail_path";
    private static final String PARAM_CAMERA_PATH="camera_path";

    /**
     * Permission request codes. They are matched by EasyPermissions to re-run the annotated method
     * once the permission is granted, and are kept apart from activity request codes such as
     * REQUEST_DEFECT_LOCATION_CODE.
     */
    private static final int RC_CAMERA_AND_EXTERNAL_STORAGE = 2;
    private static final int RC_READ_EXTERNAL_STORAGE = 3;
    private static final int RC_FINE_LOCATION = 1;

	/**
	 * Kept as fields so onDestroy and the callback itself can unregister location updates.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	private LocationCallback locationCallback;

    /**
     * uploadProgressBar shows percent of the upload (0 to 100); progressBar is an indeterminate
     * spinner for the camera or chooser.
     */
    private ProgressDialog uploadProgressBar;
    private ProgressDialog progressBar;

    /**
     * True once an image has been shown in the photo view. It drives the back-press prompt and
     * whether the image is reloaded on the next start.
     */
    private boolean photoTaken;

    private TextView photoTrigger;
    private TextView txtDate;
    private TextView txtLocation;
    private EditText editHeader;
    private EditText editDescription;
    private RelativeLayout selectLocation;
    private ImageView photo;

    private int chooserType;
    /**
     * A value of 0 in either coordinate is treated everywhere as "no location yet".
     */
    private float latitude;
    private float longitude;
    /**
     * Set when the user picks a point on the map. It stops automatic location fixes from replacing
     * that point and is persisted with the draft.
     */
    private boolean manualDefectLocation;

    /**
     * filePath is the image sent with the report, thumbnailPath the one decoded for display, and
     * cameraPath the file the camera picker writes to, needed to rebuild that picker after
     * recreation.
     */
    private String filePath;
    private String cameraPath;
    private String thumbnailPath;

    /**
     * Category labels from resources with a placeholder prepended at index 0, so spinner position
     * p maps to tag index p - 1. It stays null when the resource array is empty, which turns off
     * the category check on send.
     */
    private List<String> defectCategories;
    private Spinner categorySpinner;
    /**
     * Tag from defects_category_tags for the chosen spinner entry, or null while the placeholder
     * is selected.
     */
    private String selectedCategory;

    /**
     * Activity request code for the location picker started in onShowMap.
     */
    public static final int REQUEST_DEFECT_LOCATION_CODE = 2;

    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
    	// Calls the BaseActivity overload that also takes the layout, which is why the lint check
    	// for the plain super call is suppressed.
    	super.onCreate(savedInstanceState, R.layout.activity_defect_report);

        actionBar.setTitle(R.string.defects_report_title);
        actionBar.setAction1Text(R.string.highlight_send);
        actionBar.enableAction1Text(true);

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

        final TextView solutionNotice = (TextView) findViewById(R.id.solution);
        final TextView solutionHeader = (TextView) findViewById(R.id.solution_header);
        final View solutionHeaderDivider = findViewById(R.id.solution_header_separator);

        // The solution section is hidden as a whole when the layout provides no text for it.
        if (EmptinessChecker.isEmpty(solutionNotice.getText())) {
            solutionNotice.setVisibility(View.GONE);
            solutionHeader.setVisibility(View.GONE);
            solutionHeaderDivider.setVisibility(View.GONE);
        }

        this.progressBar = new ProgressDialog(this);

        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowMap(v);
            }
        });

        // Must run before restoring state, because both restore paths select a spinner position
        // and look up its tag.
        setupCategorySpinner();

        // A null bundle means a fresh start, so the form is filled from the stored draft.
        // Otherwise the activity is being recreated and the Bundle written by onSaveInstanceState
        // is used instead.
        if(savedInstanceState == null) {
            loadDataFromSettings();
        } else {
        	chooserType = savedInstanceState.getInt(PARAM_CHOOSER_TYPE);
            filePath = savedInstanceState.getString(PARAM_MEDIA_PATH);
            thumbnailPath = savedInstanceState.getString(PARAM_THUMBNAIL_PATH);
            cameraPath = savedInstanceState.getString(PARAM_CAMERA_PATH);
            photoTaken = savedInstanceState.getBoolean(PARAM_PHOTO_TAKEN);
            manualDefectLocation = savedInstanceState.getBoolean(PARAM_MANUAL_LOCATION_SELECTED);
            latitude = savedInstanceState.getFloat(PARAM_LATITUDE);
            longitude = savedInstanceState.getFloat(PARAM_LONGITUDE);
            txtDate.setText(savedInstanceState.getString(PARAM_TIME));
            String location = savedInstanceState.getString(PARAM_INPUT_LOCATION);
            if(location != null && location.length() > 0) {
				txtLocation.setText(location);
				txtLocation.setVisibility(View.VISIBLE);
            }
            // -1 when absent. Position 0 is the placeholder, so only positions above 0 select a
            // category. For example, saved position 3 selects spinner row 3, then the
            // pre-decrement turns it into tag index 2.
            int categoryPosition = savedInstanceState.getInt(PARAM_CATEGORY_POSITION, -1);
            if(categorySpinner != null && categoryPosition > 0) {
                categorySpinner.setSelection(categoryPosition);
                String[] defectCategoryTags = getResources().getStringArray(R.array.defects_category_tags);
                if(defectCategoryTags.length > --categoryPosition) {
                    selectedCategory = defectCategoryTags[categoryPosition];
                }
            }
        }

        // Automatic location is requested only when no map point was chosen, so a manual location
        // restored from the draft or bundle is kept.
        if (!manualDefectLocation) {
            handleActualLoaction();
        }

        // if photo has been taken in last session
        if (photoTaken && filePath != null && new File(filePath).exists()) {
            loadImage();
        }
    }

    /**
     * Shows the category header, divider and spinner only when the resource array has entries.
     * Otherwise categorySpinner stays null and every later use of it is skipped.
     */
    private void setupCategorySpinner() {
        String[] defectCategories = getResources().getStringArray(R.array.defects_category);
        if(defectCategories.length > 0) {
            this.defectCategories = new ArrayList<>(Arrays.asList(defectCategories));
            findViewById(R.id.category_header).setVisibility(View.VISIBLE);
            findViewById(R.id.category_header_separator).setVisibility(View.VISIBLE);
            categorySpinner = (Spinner) findViewById(R.id.category_spinner);
            this.defectCategories.add(0, "Vyberte kategorii...");
            ArrayAdapter<String> categoryAdapter;
            categoryAdapter = new ArrayAdapter<>(this, R.layout.spinner_simple_item, this.defectCategories);
            categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int id, long position) {
                    // The first int parameter is the row index. Row 0 clears the selection; row n
                    // maps to tag n - 1 if the tags array is long enough, and otherwise the
                    // previous selectedCategory is kept.
                    String[] defectCategoryTags = getResources().getStringArray(R.array.defects_category_tags);
                    if(id > 0 && defectCategoryTags.length > id - 1) {
                        selectedCategory = defectCategoryTags[id - 1];
                    } else if(id == 0) {
                        selectedCategory = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            categorySpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        String header = editHeader.getText().toString();
        String descrition = editDescription.getText().toString();

        // Any input counts: header or description text, a photo, a manual location, or a chosen
        // category. Only a completely empty form falls through to the default back behaviour
        // without a prompt.
        if (!(header.isEmpty() && descrition.isEmpty() && !photoTaken && !manualDefectLocation
                && !StringUtils.isNotEmpty(selectedCategory))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.report_dialog));
            builder.setPositiveButton(getString(R.string.report_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeping the draft stores it in preferences so the next fresh start restores
                    // it through loadDataFromSettings.
                    saveData();
                    DefectsReportActivity.this.finish();
                }
            });

            builder.setNegativeButton(getString(R.string.report_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discarding resets both the stored draft and the matching fields before
                    // finishing.
                    clearData();
                    DefectsReportActivity.this.finish();
                }
            });

            builder.show();
        } else { // if nothing has been entered finish() activity
            super.onBackPressed();
        }
    }

    /**
     * Persists the whole form as a draft. cameraPath is not included, so a pending camera capture
     * is not carried into a later session.
     */
    private void saveData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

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

        if(categorySpinner != null) {
            // Stores the spinner row, including the placeholder row 0, which the restore code then
            // ignores.
            editor.putInt(PARAM_CATEGORY_POSITION, categorySpinner.getSelectedItemPosition());
        }

        editor.apply();
    }

    private void clearData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PARAM_INPUT_HEADER, null);
        editor.putString(PARAM_INPUT_DESCRIPTION, null);
        editor.putString(PARAM_INPUT_LOCATION, null);
        // Each assignment inside the call resets the in-memory field and writes the same value, so
        // fields and stored draft stay in step. Position 0 is the placeholder, so no category is
        // restored later.
        editor.putBoolean(PARAM_PHOTO_TAKEN, photoTaken = false);
        editor.putInt(PARAM_CHOOSER_TYPE, 0);
        editor.putString(PARAM_MEDIA_PATH, null);
        editor.putString(PARAM_THUMBNAIL_PATH, null);
        editor.putBoolean(PARAM_MANUAL_LOCATION_SELECTED, manualDefectLocation = false);
        editor.putFloat(PARAM_LATITUDE, latitude = 0);
        editor.putFloat(PARAM_LONGITUDE, longitude = 0);
        editor.putString(PARAM_TIME, null);
        editor.putInt(PARAM_CATEGORY_POSITION, 0);

        editor.apply();
    }

    /**
     * Restores the draft written by saveData. Missing keys fall back to empty text, zero
     * coordinates, no photo and automatic location.
     */
    private void loadDataFromSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        editHeader.setText(preferences.getString(PARAM_INPUT_HEADER, ""));
        editDescription.setText(preferences.getString(PARAM_INPUT_DESCRIPTION, ""));
        
        latitude = preferences.getFloat(PARAM_LATITUDE, 0);
        longitude = preferences.getFloat(PARAM_LONGITUDE, 0);

        photoTaken = preferences.getBoolean(PARAM_PHOTO_TAKEN, false);
        filePath = preferences.getString(PARAM_MEDIA_PATH, null);
        thumbnailPath = preferences.getString(PARAM_THUMBNAIL_PATH, null);
        chooserType = preferences.getInt(PARAM_CHOOSER_TYPE, 0);
        manualDefectLocation = preferences.getBoolean(PARAM_MANUAL_LOCATION_SELECTED, false);


        // A stored address text wins. If there is none but coordinates are non-zero, the address
        // is looked up again asynchronously.
        String location = preferences.getString(PARAM_INPUT_LOCATION, "");
        if (location != null && location.length()>0) {
            txtLocation.setText(location);
            txtLocation.setVisibility(View.VISIBLE);
        } else if (latitude != 0 && longitude != 0) {
            refreshAddress();
        }

        String date = preferences.getString(PARAM_TIME, "");
        if(date != null && date.length() > 0) {
            txtDate.setText(date);
        } else {
        	// Without a stored time the report is stamped with the current time, in the given
        	// pattern, when the form is first opened.
        	txtDate.setText(CalendarUtils.format(CalendarUtils.now(), "EEEE dd. MMMM yyyy HH:mm"));
        }

        int categoryPosition = preferences.getInt(PARAM_CATEGORY_POSITION, -1);
        if(categorySpinner != null && categoryPosition > 0) {
            categorySpinner.setSelection(categoryPosition);
            String[] defectCategoryTags = getResources().getStringArray(R.array.defects_category_tags);
            if(defectCategoryTags.length > --categoryPosition) {
                selectedCategory = defectCategoryTags[categoryPosition];
            }
        }
    }
    
	/**
	 * Mirrors saveData for recreation, plus cameraPath, which the camera picker needs if the
	 * activity is recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(PARAM_PHOTO_TAKEN, photoTaken);
        savedInstanceState.putBoolean(PARAM_MANUAL_LOCATION_SELECTED, manualDefectLocation);
		savedInstanceState.putString(PARAM_TIME, txtDate.getText().toString());
        savedInstanceState.putString(PARAM_INPUT_LOCATION, txtLocation.getText().toString());
		savedInstanceState.putFloat(PARAM_LATITUDE, latitude);
		savedInstanceState.putFloat(PARAM_LONGITUDE, longitude);
		savedInstanceState.putInt(PARAM_CHOOSER_TYPE, chooserType);
		savedInstanceState.putString(PARAM_MEDIA_PATH, filePath);
        savedInstanceState.putString(PARAM_THUMBNAIL_PATH, thumbnailPath);
        savedInstanceState.putString(PARAM_CAMERA_PATH, cameraPath);

        if(categorySpinner != null) {
            savedInstanceState.putInt(PARAM_CATEGORY_POSITION, categorySpinner.getSelectedItemPosition());
        }
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.select_photo_menu_title));
        // Item ids 0 and 1 are the ones onContextItemSelected dispatches on.
        menu.add(Menu.NONE, 0, 0, getString(R.string.take_photo));
        menu.add(Menu.NONE, 1, 1, getString(R.string.choose_photo));
    }

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any other id returns false so the framework can handle it.
        if(item.getItemId() == 0) {
            takePicture();
		} else if(item.getItemId() == 1) {
            chooseImage();
		} else {
			return false;
		}

		return true;
	}

	/**
	 * The no-argument form shows the camera wording. The boolean overload chooses between the
	 * camera and chooser message.
	 */
	private void showCameraProgress() {
        showCameraProgress(true);
    }

	private void showCameraProgress(boolean takePicture) {
		progressBar.setCancelable(true);
		progressBar.setMessage(getString(takePicture ? R.string.report_camera_activation : R.string.report_chooser_activation));
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setIndeterminate(true);
		progressBar.show();
	}
	
	private void hideCameraProgress() {
		// Hides rather than dismisses, so the same dialog object is reused on the next show.
		progressBar.hide();
	}

    @Override
    public void onActionClicked(View v) {
    	// Only the send action is handled. Validation stops at the first failing rule, in this
    	// order: header, description, photo (skipped when the resource flag allows sending without
    	// one), location, then category when categories are configured.
    	if (v.getId() == R.id.actionbar_txtAction1) {
            String header = editHeader.getText().toString();
            String description = editDescription.getText().toString();
            String location = txtLocation.getText().toString();
            String time = txtDate.getText().toString();

            if (org.taltevik.utils.StringUtils.isEmpty(header)) {
                Toast.makeText(this, getString(R.string.report_validation_title), Toast.LENGTH_LONG).show();
                return;
            }

            if (org.taltevik.utils.StringUtils.isEmpty(description)) {
                Toast.makeText(this, getString(R.string.report_validation_desc), Toast.LENGTH_LONG).show();
                return;
            }

            if (org.taltevik.utils.StringUtils.isEmpty(filePath) && !getResources().getBoolean(R.bool.send_defect_without_photo_enabled)) {
                Toast.makeText(this, getString(R.string.report_validation_photo), Toast.LENGTH_LONG).show();
                return;
            }

            // Either coordinate being 0 counts as missing, matching the sentinel used throughout.
            if (longitude == 0 || latitude == 0) {
                Toast.makeText(this, getString(R.string.report_validation_location), Toast.LENGTH_LONG).show();
                return;
            }

            if(defectCategories != null && StringUtils.isEmpty(selectedCategory)) {
                Toast.makeText(this, getString(R.string.report_validation_category), Toast.LENGTH_LONG).show();
                return;
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // With the resource flag on, the tag is prefixed in brackets. For example, tag "road"
            // and header "Hole" become "[road] Hole".
            if(getResources().getBoolean(R.bool.defect_prepend_category)) {
                header = "[" + selectedCategory + "] " + header;
            }

            // send report
            startService(ReportService.createIntentForDefects(this, filePath, header, description,
                    String.valueOf(longitude), String.valueOf(latitude), location, time,
                    selectedCategory, Application.App.getOneSignalId()));
        }
    }

    /**
     * Opens the map picker centred on the current coordinates, or on the default coordinates
     * parsed from string resources when none are set yet. The picker answers with the same extra
     * keys, read in onActivityResult.
     */
    void onShowMap(View anchor) {
		Intent i = LocationPickerMapActivity.intent(this);
        if (latitude != 0 && longitude != 0) {
            i.putExtra("EXTRA_DEFAULT_LATITUDE", latitude);
            i.putExtra("EXTRA_DEFAULT_LONGITUDE", longitude);
        } else {
            i.putExtra("EXTRA_DEFAULT_LATITUDE", Float.valueOf(getString(R.string.default_latitude)));
            i.putExtra("EXTRA_DEFAULT_LONGITUDE", Float.valueOf(getString(R.string.default_longitude)));
        }

		startActivityForResult(i, REQUEST_DEFECT_LOCATION_CODE);

    }

	@Override
	public void onStatusChanged(ReportStatus data) {
		// Status 1 means upload in progress, and the dialog is shown on first use. Any other
		// status closes the dialog, and status 2 also clears the draft and finishes with a
		// "finished" result after a two-second pause on a background thread.
		if (data.status == 1) {
	        if (!uploadProgressBar.isShowing()) {
                uploadProgressBar.show();
            }

		    uploadProgressBar.setProgress(data.progress);
		} else {
            if (uploadProgressBar != null && uploadProgressBar.isShowing())
                uploadProgressBar.dismiss();

            if (data.status == 2) {
                clearData();

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            setResult(RESULT_OK, new Intent().putExtra("finished", true));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_DEFECT_LOCATION_CODE is the location picker started in onShowMap. Any other code is
        // treated as an image picker result.
        if (requestCode == REQUEST_DEFECT_LOCATION_CODE) {
            if (resultCode == RESULT_OK) {
                // A result carrying 0 for either coordinate is ignored, so the previous location
                // and the automatic mode stay in place.
                float targetLatitude = data.getFloatExtra("EXTRA_DEFAULT_LATITUDE", 0);
                float targetLongitude = data.getFloatExtra("EXTRA_DEFAULT_LONGITUDE", 0);

                if (targetLatitude!=0 && targetLongitude!=0) {
                    this.latitude = targetLatitude;
                    this.longitude = targetLongitude;
                    manualDefectLocation = true;

                    refreshAddress();
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                    // The picker fields may be null if the activity was recreated while the picker
                    // was open, so they are rebuilt and given this activity as callback before the
                    // result is submitted.
                    if (imagePicker == null) {
                        imagePicker = new ImagePicker(this);
                        imagePicker.setImagePickerCallback(this);
                    }
                    imagePicker.submit(data);
                } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                    if (cameraPicker == null) {
                        cameraPicker = new CameraImagePicker(this);
                        cameraPicker.setImagePickerCallback(this);
                        // cameraPath was set by takePicture before the camera opened and survives
                        // recreation through the saved state. Without it the picker cannot find
                        // the captured file.
                        cameraPicker.reinitialize(cameraPath);
                    }
                    cameraPicker.submit(data);
                }
            }
        }
	}

    /**
     * Decodes thumbnailPath scaled to fit 768 by 1024 and swaps the trigger text for the image. It
     * does nothing when thumbnailPath is null, and a decode failure is only logged, leaving the
     * previous view state.
     */
    private void loadImage() {
        try {
            if(thumbnailPath != null) {
                Bitmap bitmap = AppUtils.decodeSampledBitmapFromUri(thumbnailPath, 768, 1024);
                photo.setImageBitmap(bitmap);
                photo.setVisibility(View.VISIBLE);
                photoTrigger.setVisibility(View.GONE);
                photoTaken = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot get file content from " + filePath);
        }
    }

    /**
     * Report status updates reach this activity only between onStart and onStop. Clearing the
     * listener on stop keeps the service from calling into an activity that is no longer visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ReportService.setListener(this);
    }

    @Override
    protected void onStop() {
        ReportService.setListener(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the location callback if it was registered and has not already unregistered
        // itself after its first result.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Starts a reverse-geocoding request for the current coordinates. The receiver is bound to a
     * Handler on the calling thread, so the address is applied to the view on that thread.
     */
    private void refreshAddress() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.RECEIVER, new AddressResultReceiver(new Handler()));
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        intent.putExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA, location);
        startService(intent);
    }

    @Override
    public void onError(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCameraProgress();
                Toast.makeText(DefectsReportActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Without read permission it asks for it, and EasyPermissions calls this method again once the
     * permission is granted.
     */
    @AfterPermissionGranted(RC_READ_EXTERNAL_STORAGE)
    public void chooseImage() {
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            imagePicker = new ImagePicker(this);
            imagePicker.shouldGenerateThumbnails(false);
            imagePicker.setImagePickerCallback(this);

            Bundle bundle = new Bundle();
            bundle.putInt("android.intent.extras.CAMERA_FACING", 1);
            imagePicker.pickImage();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.external_storage_rationale),
                    RC_READ_EXTERNAL_STORAGE, perms);
        }
    }

    /**
     * Storing the path returned by pickImage lets onActivityResult reinitialize a rebuilt
     * CameraImagePicker with the file the camera wrote to.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_EXTERNAL_STORAGE)
    public void takePicture() {
        String[] perms = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.setCacheLocation(300);
            cameraPicker.setImagePickerCallback(this);
            cameraPicker.shouldGenerateThumbnails(false);
            cameraPath = cameraPicker.pickImage();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_external_storage_rationale),
                    RC_CAMERA_AND_EXTERNAL_STORAGE, perms);
        }
    }

    @Override
    public void onImagesChosen(final List<ChosenImage> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCameraProgress();
                final ChosenImage file = list != null && list.size() > 0 ? list.get(0) : null;
                if (file != null) {
                    final String originalPath = file.getOriginalPath();
                    filePath = originalPath;
                    thumbnailPath = originalPath;
                    loadImage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        registerForContextMenu(v);
        openContextMenu(v);
        unregisterForContextMenu(v);
    }

    /**
     * Receives the reverse-geocoding reply. Only a success code with a non-null address updates
     * and shows the location text.
     */
    class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            if (resultCode == FetchAddressIntentService.SUCCESS_RESULT) {
                String address = data.getString(FetchAddressIntentService.RESULT_DATA_KEY);
                if (address != null) {
                    txtLocation.setText(address);
                    txtLocation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	@AfterPermissionGranted(RC_FINE_LOCATION)
	private void handleActualLoaction() {
        String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        if (EasyPermissions.hasPermissions(this, perms)) {
			// Get location provider client
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

			// Request last know location
			fusedLocationClient.getLastLocation()
				.addOnSuccessListener(this, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
                        // Got last known location.
                        if (location != null) {
							// The last-known reply does not check manualDefectLocation, so it can
							// still replace coordinates if it arrives after a map pick.
							latitude = (float) location.getLatitude();
							longitude = (float) location.getLongitude();
							if (latitude != 0 && longitude != 0) {
								refreshAddress();
							}
                        }
					}
				});

			locationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					// This can arrive after the last-known location and overwrites it with a
					// fresher fix, unless a point has been picked on the map.
					if (!manualDefectLocation)
					for (Location location : locationResult.getLocations()) {
						latitude = (float) location.getLatitude();
						longitude = (float) location.getLongitude();
						if (latitude != 0 && longitude != 0) {
							refreshAddress();
						}
					}
					// Removed after the first batch in either case, so at most one fresh fix is
					// applied per call.
					fusedLocationClient.removeLocationUpdates(locationCallback);
				}
			};

			LocationRequest locationRequest = new LocationRequest();
			locationRequest.setInterval(10000);
			locationRequest.setFastestInterval(5000);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.fine_rationale),
                    RC_FINE_LOCATION, perms);
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
