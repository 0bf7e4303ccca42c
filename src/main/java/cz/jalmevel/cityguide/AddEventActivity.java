/*
 * Builds an event-submission form as a list of static widgets, checks it, and hands the entered
 * values to NewEventService as intent extras. Widgets are created only on a fresh start, and
 * reassignWidgets finds them again in the adapter's model by type, id or tag. The same PARAM keys
 * store an unfinished draft in the "addevent" shared preferences: loadData fills the form from it,
 * saveData writes it, and clearData wipes it. While the activity is started it listens to the
 * service, showing upload progress and closing itself a few seconds after status 2 arrives.
 */
package cz.jalmevel.cityguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import cz.jalmevel.cityguide.camera.ReportStatus;
import cz.jalmevel.cityguide.widget.AddAnotherPhotoButtonStaticWidget;
import cz.jalmevel.cityguide.widget.AddPhotoCustomStaticWidget;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.CustomStaticWidget;
import cz.jalmevel.cityguide.widget.DateTimePickerStaticWidget;
import cz.jalmevel.cityguide.widget.EditCompatStaticWidget;
import cz.jalmevel.cityguide.widget.FormImageSliderStaticWidget;
import cz.jalmevel.cityguide.widget.PositionButtonStaticWidget;
import cz.jalmevel.cityguide.widget.SpaceStaticWidget;
import cz.jalmevel.cityguide.widget.SpinnerStaticWidget;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.statics.StaticWidget;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class AddEventActivity extends FormLocationBaseActivity implements ReportStatus.ReportStatusListener {

    /**
     * Ids that tell the EditCompat fields apart in reassignWidgets, so each must differ from the
     * other FIELD values; TAG_FROM and TAG_TO do the same for the two date pickers.
     */
    private static final int FIELD_DESCRIPTION = 2;
    private static final int FIELD_DATENOTE = 5;
    private static final int FIELD_NAME = 1;
    private static final int FIELD_PLACE = 6;
    private static final int FIELD_EMAIL = 7;
    private static final int FIELD_PHONE = 10;
    private static final int FIELD_URL = 4;
    private static final int TAG_FROM = 8;
    private static final int TAG_TO = 9;
    /**
     * A list index in the adapter's model, not a field id. With the spinner present (space 0, name
     * 1, description 2, url 3, spinner 4), index 5 places the photo widget just before the first
     * caption. Without the spinner, it lands between that caption and the start-date picker.
     */
    private static final int IMAGE_SLIDER_POS = 5;

    private EditCompatStaticWidget et_name;
    private EditCompatStaticWidget et_desc;
    private EditCompatStaticWidget et_place;
    private EditCompatStaticWidget et_url;

    private EditCompatStaticWidget et_datenote;
    private PositionButtonStaticWidget widget_location;

    private EditCompatStaticWidget et_email;
    private DateTimePickerStaticWidget widget_from;
    private DateTimePickerStaticWidget widget_to;
    private EditCompatStaticWidget et_phone;

    private SpinnerStaticWidget widget_spinner;

    private FormImageSliderStaticWidget slider_images;

    private CustomStaticWidget widget_add_photo;

    /**
     * Horizontal progress dialog scaled 0 to 100, driven by status updates from NewEventService.
     */
    private ProgressDialog uploadProgressBar;

    public static Intent intent(Context context) {
        return Intents.intent(context, R.string.activity_addevent);
    }

    /**
     * Shows the text of a resolved location in the location button widget.
     */
    @Override protected void onLocationObtained(String locationText) {
        widget_location.setValue(locationText);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.activity_title_addevent);

        actionBar.setAction1Text(R.string.addevent_create);
        actionBar.enableAction1Text(true);

        // Built on every create, even when restoring state, because onStatusChanged uses it
        // without a null check on its status 1 path.
        uploadProgressBar = new ProgressDialog(this);
        uploadProgressBar.setCancelable(true);
        uploadProgressBar.setMessage(getString(R.string.report_sending));
        uploadProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressBar.setProgress(0);
        uploadProgressBar.setMax(100);

        // The widgets are made only when there is no saved state; after recreation the field
        // references are taken from the existing model by reassignWidgets instead.
        if (savedInstanceState == null) {
            StaticWidgetListModel model = adapter.getModel();

            model.add(new SpaceStaticWidget((int)getResources().getDimension(R.dimen.addevent_start_indent)));

            et_name = new EditCompatStaticWidget(FIELD_NAME, "", getString(R.string.addevent_name_hint), 1);
            model.add(et_name);

            et_desc = new EditCompatStaticWidget(FIELD_DESCRIPTION, "", getString(R.string.addevent_description_hint), 5);
            model.add(et_desc);

            et_url = new EditCompatStaticWidget(FIELD_URL, "", getString(R.string.addevent_url_hint), 1);
            model.add(et_url);

            ArrayList<String> spinnerValues;
            // A copy is made because Arrays.asList returns a fixed-size list, and the placeholder
            // insert below would otherwise fail.
            spinnerValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.newevent_type_names)));

            // The placeholder goes at index 0, so selection 0 means no type chosen, as allEmpty
            // assumes. With an empty resource array no spinner is added and widget_spinner stays
            // null, which later methods check for.
            if (spinnerValues.size() > 0) {
                spinnerValues.add(0, getString(R.string.form_typechoose));
                widget_spinner = new SpinnerStaticWidget(spinnerValues);
                model.add(widget_spinner);
            }

            model.add(new CaptionStaticWidget("Kdy", ""));

            widget_from = new DateTimePickerStaticWidget(getString(R.string.form_startdate),
                    R.drawable.ic_button_calendar, TAG_FROM);
            model.add(widget_from);

            widget_to = new DateTimePickerStaticWidget(getString(R.string.form_finishdate),
                    R.drawable.ic_button_calendar, TAG_TO);
            model.add(widget_to);

            et_datenote = new EditCompatStaticWidget(FIELD_DATENOTE, "", getString(R.string.addevent_datenote_hint), 1);
            model.add(et_datenote);

            model.add(new CaptionStaticWidget("Kde", ""));

            widget_location = new PositionButtonStaticWidget(getString(R.string.form_position));
            // Tapping the location button opens the map picker through onShowMap.
            widget_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShowMap(view);
                }
            });
            model.add(widget_location);

            et_place = new EditCompatStaticWidget(FIELD_PLACE, "", getString(R.string.form_place_note), 1);
            model.add(et_place);

            model.add(new CaptionStaticWidget("Kdo", ""));

            et_email = new EditCompatStaticWidget(FIELD_EMAIL, "", getString(R.string.form_email), 1);
            model.add(et_email);

            et_phone = new EditCompatStaticWidget(FIELD_PHONE, "", getString(R.string.form_phone), 1);
            model.add(et_phone);

            model.add(new SpaceStaticWidget((int)getResources().getDimension(R.dimen.addevent_start_indent)));

            widget_add_photo = new AddPhotoCustomStaticWidget();
            // Inserted after the other widgets and not appended, so it lands at IMAGE_SLIDER_POS;
            // the slider and add-another button later take this same slot.
            model.add(IMAGE_SLIDER_POS, widget_add_photo);

            // Runs after every widget exists, because it calls setValue and setDate on them and
            // may swap the photo widget for a slider.
            loadData();
        }
    }

    /**
     * Checks every field, not stopping at the first failure, so all wrong fields show their
     * message at once; each field's error is set or cleared, so stale messages go away. URL,
     * phone, place note and type are not checked.
     */
    private boolean valid() {
        boolean valid = true;

        if (EmptinessChecker.isEmpty(et_name.getValue())) {
            et_name.setError(getString(R.string.form_valid_name));
            valid = false;
        } else {
            et_name.setError(null);
        }

        if (EmptinessChecker.isEmpty(et_desc.getValue())) {
            et_desc.setError(getString(R.string.form_valid_description));
            valid = false;
        } else {
            et_desc.setError(null);
        }

        // compareTo against a fresh Date rejects any start earlier than the moment of checking, so
        // a time picked a minute ago fails.
        if (widget_from.getDate() == null) {
            widget_from.setError(getString(R.string.form_valid_datestart));
            valid = false;
        } else if (widget_from.getDate().compareTo(new Date()) < 0) {
            widget_from.setError(getString(R.string.form_valid_datestartpast));
            valid = false;
        } else {
            widget_from.setError(null);
        }

        // For example, a start of 10:00 and an end of 9:00 tomorrow pass both null and past checks
        // but fail the finish-before-start rule.
        if (widget_to.getDate() == null) {
            widget_to.setError(getString(R.string.form_valid_datefinish));
            valid = false;
        } else if (widget_to.getDate().compareTo(new Date()) < 0) {
            widget_to.setError(getString(R.string.form_valid_datefinishpast));
            valid = false;
        } else if (widget_from.getDate() != null && widget_to.getDate().compareTo(widget_from.getDate()) < 0) {
            widget_to.setError(getString(R.string.form_valid_datefinishbeforestart));
            valid = false;
        } else {
            widget_to.setError(null);
        }

        if (EmptinessChecker.isEmpty(widget_location.getValue())) {
            widget_location.setError(getString(R.string.form_valid_place));
            valid = false;
        } else {
            widget_location.setError(null);
        }

        // Email is optional: an empty value clears the error, and only a non-empty one must match
        // Patterns.EMAIL_ADDRESS.
        if (EmptinessChecker.isNotEmpty(et_email.getValue())) {
            if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getValue()).matches()) {
                et_email.setError(getString(R.string.form_valid_email));
                valid = false;
            } else {
                et_email.setError(null);
            }
        } else {
            et_email.setError(null);
        }

        return valid;
    }

    @Override public void onActionClicked(View view) {
        // The && means valid() runs only for the create action, and the service starts only when
        // it returns true.
        if (view.getId() == R.id.actionbar_txtAction1 && valid()) {
            startService(getServiceIntent());
        }
    }

    /**
     * Turns each chosen file path into a file URI string. The first pick swaps the add-photo
     * widget for a slider at IMAGE_SLIDER_POS and puts an add-another button just after it. Later
     * picks add their keys to the existing slider, which is removed and inserted again at the same
     * index.
     */
    @Override public void onImagesChosen(List<ChosenImage> images) {
        ArrayList<String> imagesList = new ArrayList<>();
        for (ChosenImage image : images) {
            imagesList.add(Uri.fromFile(new File(image.getOriginalPath())).toString());
        }

        if (slider_images != null) {
            slider_images.addKeys(imagesList);

            adapter.getModel().remove(slider_images);
            adapter.getModel().add(IMAGE_SLIDER_POS, slider_images);
        } else {
            slider_images = new FormImageSliderStaticWidget(imagesList);

            adapter.getModel().remove(widget_add_photo);
            adapter.getModel().add(IMAGE_SLIDER_POS, slider_images);

            adapter.getModel().add(IMAGE_SLIDER_POS + 1, new AddAnotherPhotoButtonStaticWidget(getString(R.string.form_addanotherphoto)));
        }
    }

    @Override public void onError(String error) {

    }

    /**
     * Walks the whole model and binds each field by widget type. EditCompat fields are told apart
     * by id and date pickers by tag, and a widget type not listed leaves its field unchanged.
     */
    @Override protected void reassignWidgets() {
        for (StaticWidget widget : adapter.getModel()) {
            if (widget instanceof EditCompatStaticWidget) {
                EditCompatStaticWidget w = (EditCompatStaticWidget)widget;
                switch (w.id) {
                    case FIELD_NAME: et_name = w; break;
                    case FIELD_DESCRIPTION: et_desc = w; break;
                    case FIELD_PLACE: et_place = w; break;
                    case FIELD_URL: et_url = w; break;
                    case FIELD_DATENOTE: et_datenote = w; break;
                    case FIELD_EMAIL: et_email = w; break;
                    case FIELD_PHONE: et_phone = w; break;
                }
            } else if (widget instanceof AddPhotoCustomStaticWidget) {
                widget_add_photo = (AddPhotoCustomStaticWidget)widget;
            } else if (widget instanceof FormImageSliderStaticWidget) {
                slider_images = (FormImageSliderStaticWidget)widget;
            } else if (widget instanceof SpinnerStaticWidget) {
                widget_spinner = (SpinnerStaticWidget)widget;
            } else if (widget instanceof DateTimePickerStaticWidget) {
                DateTimePickerStaticWidget dtWidget = (DateTimePickerStaticWidget) widget;
                if (dtWidget.getTag() == TAG_FROM) {
                    widget_from = dtWidget;
                }
                if (dtWidget.getTag() == TAG_TO) {
                    widget_to = dtWidget;
                }
            } else if (widget instanceof PositionButtonStaticWidget) {
                widget_location = (PositionButtonStaticWidget)widget;
                // The click listener is set again so taps call onShowMap on this activity
                // instance.
                widget_location.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onShowMap(view);
                    }
                });
            }
        }
    }

    /**
     * Packs the form into extras for NewEventService under the PARAM keys. Dates go in as epoch
     * milliseconds only when set, so an unset date leaves its key absent. The type is the raw
     * spinner index, where 0 is the placeholder, and images are sent only on API 11 or later.
     */
    private Intent getServiceIntent() {
        Intent intent = new Intent();
        intent.setClass(this, NewEventService.class);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_NAME, et_name.getValue());
        bundle.putString(PARAM_DESCRIPTION, et_desc.getValue());
        bundle.putString(PARAM_URL, et_url.getValue());
        bundle.putString(PARAM_DATENOTE, et_datenote.getValue());
        bundle.putString(PARAM_PLACE, et_place.getValue());
        bundle.putString(PARAM_EMAIL, et_email.getValue());
        bundle.putString(PARAM_PHONE, et_phone.getValue());
        if (widget_from.getDate() != null) {
            bundle.putLong(PARAM_DATETIME_FROM, widget_from.getDate().getTime());
        }
        if (widget_to.getDate() != null) {
            bundle.putLong(PARAM_DATETIME_TO, widget_to.getDate().getTime());
        }
        if (widget_spinner != null) {
            bundle.putInt(PARAM_TYPE, widget_spinner.getSelected());
        }
        if (slider_images != null && Build.VERSION.SDK_INT >= 11) {
            bundle.putStringArrayList(PARAM_IMAGES, slider_images.getImagesList());
        }
        bundle.putString(PARAM_LOCATION, widget_location.getValue());
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Keys shared by the service bundle and the draft in shared preferences, so both sides read
     * the same names.
     */
    public static final String PARAM_NAME = "param_name";
    public static final String PARAM_DESCRIPTION = "param_description";
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_DATENOTE = "param_datenote";
    public static final String PARAM_PLACE = "param_place";
    public static final String PARAM_EMAIL = "param_email";
    public static final String PARAM_PHONE = "param_phone";
    public static final String PARAM_DATETIME_FROM = "param_datetime_from";
    public static final String PARAM_DATETIME_TO = "param_datetime_to";
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_LOCATION = "param_location";
    public static final String PARAM_IMAGES = "param_images";
    public static final String PARAM_LAT = "param_lat";
    public static final String PARAM_LNG = "param_lng";

    /**
     * Writes the current form as a draft. Unset dates, a missing spinner or a missing slider leave
     * earlier stored values untouched. Images are stored as a string set, so their order after
     * loadData may differ. apply() writes in the background and does not report failure.
     */
    private void saveData() {
        SharedPreferences prefs = getSharedPreferences("addevent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PARAM_NAME, et_name.getValue());
        editor.putString(PARAM_DESCRIPTION, et_desc.getValue());
        editor.putString(PARAM_URL, et_url.getValue());
        editor.putString(PARAM_DATENOTE, et_datenote.getValue());
        editor.putString(PARAM_PLACE, et_place.getValue());
        editor.putString(PARAM_EMAIL, et_email.getValue());
        editor.putString(PARAM_PHONE, et_phone.getValue());
        if (widget_from.getDate() != null) {
            editor.putLong(PARAM_DATETIME_FROM, widget_from.getDate().getTime());
        }
        if (widget_to.getDate() != null) {
            editor.putLong(PARAM_DATETIME_TO, widget_to.getDate().getTime());
        }
        if (widget_spinner != null) {
            editor.putInt(PARAM_TYPE, widget_spinner.getSelected());
        }
        if (slider_images != null && Build.VERSION.SDK_INT >= 11) {
            editor.putStringSet(PARAM_IMAGES, slider_images.getImages());
        }
        editor.putString(PARAM_LOCATION, widget_location.getValue());
        editor.putFloat(PARAM_LAT, latitude);
        editor.putFloat(PARAM_LNG, longitude);

        editor.apply();
    }

    /**
     * Overwrites each draft key. With SharedPreferences, putString with null removes that key, so
     * loadData falls back to its "" defaults and sees no location. Coordinates reset to 0, which
     * onShowMap treats as unset. The images key is cleared only when a slider exists.
     */
    private void clearData() {
        SharedPreferences prefs = getSharedPreferences("addevent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PARAM_NAME, null);
        editor.putString(PARAM_DESCRIPTION, null);
        editor.putString(PARAM_URL, null);
        editor.putString(PARAM_DATENOTE, null);
        editor.putString(PARAM_PLACE, null);
        editor.putString(PARAM_EMAIL, null);
        editor.putString(PARAM_PHONE, null);
        editor.putLong(PARAM_DATETIME_FROM, 0);
        editor.putLong(PARAM_DATETIME_TO, 0);
        editor.putInt(PARAM_TYPE, 0);
        editor.putString(PARAM_LOCATION, null);
        editor.putFloat(PARAM_LAT, 0);
        editor.putFloat(PARAM_LNG, 0);
        if (slider_images != null && Build.VERSION.SDK_INT >= 11) {
            editor.putStringSet(PARAM_IMAGES, null);
        }

        editor.apply();
    }

    /**
     * Fills the form from the draft, with "" and 0 for missing keys. A non-empty image set
     * replaces the add-photo widget with a slider and an add-another button, as in onImagesChosen.
     * A stored location also restores its coordinates and marks the location as manual.
     */
    private void loadData() {
        SharedPreferences prefs = getSharedPreferences("addevent", Context.MODE_PRIVATE);

        et_name.setValue(prefs.getString(PARAM_NAME, ""));
        et_desc.setValue(prefs.getString(PARAM_DESCRIPTION, ""));
        et_url.setValue(prefs.getString(PARAM_URL, ""));
        et_datenote.setValue(prefs.getString(PARAM_DATENOTE, ""));
        et_place.setValue(prefs.getString(PARAM_PLACE, ""));
        et_email.setValue(prefs.getString(PARAM_EMAIL, ""));
        et_phone.setValue(prefs.getString(PARAM_PHONE, ""));
        widget_from.setDate(prefs.getLong(PARAM_DATETIME_FROM, 0));
        widget_to.setDate(prefs.getLong(PARAM_DATETIME_TO, 0));
        if (widget_spinner != null) {
            widget_spinner.setSelected(prefs.getInt(PARAM_TYPE, 0));
        }
        if (Build.VERSION.SDK_INT >= 11) {
            Set<String> images = new HashSet<>();
            // The empty set passed as the default means images is non-null when the key is
            // missing, so size() is safe.
            images = prefs.getStringSet(PARAM_IMAGES, images);
            if (images.size() > 0) {
                slider_images = new FormImageSliderStaticWidget(new ArrayList<>(images));

                adapter.getModel().remove(widget_add_photo);
                adapter.getModel().add(IMAGE_SLIDER_POS, slider_images);

                adapter.getModel().add(IMAGE_SLIDER_POS + 1, new AddAnotherPhotoButtonStaticWidget(getString(R.string.form_addanotherphoto)));
            }
        }

        String location = prefs.getString(PARAM_LOCATION, null);
        if (location != null) {
            manualDefectLocation = true;
            widget_location.setValue(location);
            latitude = prefs.getFloat(PARAM_LAT, 0);
            longitude = prefs.getFloat(PARAM_LNG, 0);
        }
    }

    /**
     * True only when every text field is blank, no images are held, neither date is set, the
     * spinner is absent or on its placeholder, and the location is blank.
     */
    private boolean allEmpty() {
        return !StringUtils.isNotEmpty(et_name.getValue()) &&
               !StringUtils.isNotEmpty(et_desc.getValue()) &&
               !StringUtils.isNotEmpty(et_url.getValue()) &&
               !StringUtils.isNotEmpty(et_datenote.getValue()) &&
               !StringUtils.isNotEmpty(et_place.getValue()) &&
               !StringUtils.isNotEmpty(et_email.getValue()) &&
               !StringUtils.isNotEmpty(et_phone.getValue()) &&
               (slider_images == null || slider_images.getKeys().size() <= 0) &&
                widget_from.getDate() == null &&
                widget_to.getDate() == null &&
                (widget_spinner == null || widget_spinner.getSelected() <= 0) &&
                !StringUtils.isNotEmpty(widget_location.getValue());
    }

    /**
     * With anything entered, a dialog asks whether to keep it: yes saves the draft, no clears it,
     * and both close the activity. An empty form just goes back.
     */
    @Override public void onBackPressed() {
        if (!allEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.report_dialog));
            builder.setPositiveButton(getString(R.string.report_yes), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    saveData();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.report_no), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    clearData();
                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onStart() {
        super.onStart();

        // Paired with onStop, so the service holds this activity as its listener only while it is
        // started.
        NewEventService.setListener(this);
    }

    @Override protected void onStop() {
        NewEventService.setListener(null);

        super.onStop();
    }

    /**
     * Status 1 shows the dialog if needed and sets its percent. Any other status hides it if it is
     * showing, and status 2 also clears the draft and closes the activity.
     */
    @Override public void onStatusChanged(ReportStatus status) {
        if (status.status == 1) {
            if (!uploadProgressBar.isShowing()) {
                uploadProgressBar.show();
            }
            uploadProgressBar.setProgress(status.progress);
        } else {
            if (uploadProgressBar != null && uploadProgressBar.isShowing()) {
                uploadProgressBar.dismiss();
            }
        }

        if (status.status == 2) {
            clearData();
            // The 3.5 second wait runs on a new thread so the UI thread is not blocked before
            // finish().
            new Thread() { @Override public void run() {
                try {
                    sleep(3500);
                    AddEventActivity.this.finish();
                } catch (Exception e) {e.printStackTrace();}
            } }.start();
        }
    }

    /**
     * Matched in onActivityResult to recognise the map picker's reply.
     */
    public static final int REQUEST_DEFECT_LOCATION_CODE = 1;

    /**
     * Centres the picker on the current coordinates when both are non-zero, and otherwise on
     * defaults parsed from string resources. A point with either coordinate exactly 0 counts as
     * unset.
     */
    void onShowMap(View view) {
        Intent intent = LocationPickerMapActivity.intent(this);
        if (latitude != 0 && longitude != 0) {
            intent.putExtra("EXTRA_DEFAULT_LATITUDE", latitude);
            intent.putExtra("EXTRA_DEFAULT_LONGITUDE", longitude);
        } else {
            intent.putExtra("EXTRA_DEFAULT_LATITUDE", Float.valueOf(getString(R.string.default_latitude)));
            intent.putExtra("EXTRA_DEFAULT_LONGITUDE", Float.valueOf(getString(R.string.default_longitude)));
        }
        startActivityForResult(intent, REQUEST_DEFECT_LOCATION_CODE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DEFECT_LOCATION_CODE && resultCode == Activity.RESULT_OK) {
            // Reads the result under the same extra names used to send the start point. A 0 on
            // either axis is taken as no choice, and the previous coordinates are kept.
            float lat = data.getFloatExtra("EXTRA_DEFAULT_LATITUDE", 0);
            float lng = data.getFloatExtra("EXTRA_DEFAULT_LONGITUDE", 0);
            if (lat != 0 && lng != 0) {
                latitude = lat;
                longitude = lng;
                manualDefectLocation = true;
                // Runs only after latitude and longitude hold the picked point and the location is
                // marked manual.
                refreshAddress();
            }
        }
    }

    @AfterPermissionGranted(1)
    @Override protected void handleActualLoaction() {
        super.handleActualLoaction();
    }

    @AfterPermissionGranted(3)
    @Override public void chooseImage() {
        super.chooseImage();
    }

    @AfterPermissionGranted(2)
    @Override public void takePicture() {
        super.takePicture();
    }
}
