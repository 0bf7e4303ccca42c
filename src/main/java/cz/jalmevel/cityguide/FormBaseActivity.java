/*
 * Adds photo picking to a static widget form. addPhoto opens a two-item context menu, and each
 * choice checks permissions and starts a picker. onActivityResult hands the returned data to that
 * picker, which reports through the ImagePickerCallback methods. The camera's output path is kept
 * in filePath and saved with the instance state, so the pickers can be rebuilt if the activity was
 * recreated while the other app was open.
 */
package cz.jalmevel.cityguide;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;

import cz.jalmevel.cityguide.util.AddPhotoDelegate;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A static widget form that takes photos from the camera or the gallery. After recreation the
 * subclass finds its widgets again in reassignWidgets.
 */
public abstract class FormBaseActivity extends BaseStaticActivity implements AddPhotoDelegate, ImagePickerCallback {

    /**
     * Request codes handed to EasyPermissions, so the two permission prompts can be told apart.
     */
    private static final int RC_CAMERA_AND_EXTERNAL_STORAGE = 2;
    private static final int RC_READ_EXTERNAL_STORAGE = 3;
    private static final String PARAM_MEDIA_PATH = "media_path";

    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    private String filePath;

    protected abstract void reassignWidgets();

    @Override
    public void addPhoto(View view) {
        // Registered only while the menu opens, so the view does not keep a long-press menu
        // afterwards.
        registerForContextMenu(view);
        openContextMenu(view);
        unregisterForContextMenu(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.select_photo_menu_title));
        // Item ids 0 and 1 are the values onContextItemSelected matches.
        menu.add(Menu.NONE, 0, 0, getString(R.string.take_photo));
        menu.add(Menu.NONE, 1, 1, getString(R.string.choose_photo));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            takePicture();
        } else if (item.getItemId() == 1) {
            chooseImage();
        } else {
            // Other ids are left to the default handling.
            return false;
        }
        return true;
    }

    public void chooseImage() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Creates a new picker for each request; reading the gallery needs only the read
            // permission.
            imagePicker = new ImagePicker(this);
            imagePicker.shouldGenerateThumbnails(false);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.external_storage_rationale),
                    RC_READ_EXTERNAL_STORAGE, perms);
        }
    }

    public void takePicture() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.setCacheLocation(300);
            cameraPicker.setImagePickerCallback(this);
            cameraPicker.shouldGenerateThumbnails(false);
            // pickImage returns the file the camera app will write to; that path is needed later
            // to reinitialize a rebuilt picker.
            filePath = cameraPicker.pickImage();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_external_storage_rationale),
                    RC_CAMERA_AND_EXTERNAL_STORAGE, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers deliver nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            // The fields are null when the activity was recreated during the pick, so a fresh
            // picker is wired to this callback.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
            if (cameraPicker == null) {
                cameraPicker = new CameraImagePicker(this);
                cameraPicker.setImagePickerCallback(this);
                // The new camera picker does not know the output file, so it gets the path saved
                // in onSaveInstanceState.
                cameraPicker.reinitialize(filePath);
            }
            cameraPicker.submit(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions with this activity as the receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_MEDIA_PATH, filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filePath = savedInstanceState.getString(PARAM_MEDIA_PATH);
        // Called after super, which restores the widget adapter, so the subclass looks up widgets
        // that are already restored.
        reassignWidgets();
    }
}
