/*
 * A camera-icon button whose click is handed to the hosting context, which must implement
 * AddPhotoDelegate or the cast fails on click.
 */
package cz.jalmevel.cityguide.widget;

import android.view.View;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.AddPhotoDelegate;

public class AddAnotherPhotoButtonStaticWidget extends ButtonStaticWidget {

    public AddAnotherPhotoButtonStaticWidget()
    {
    }
    public AddAnotherPhotoButtonStaticWidget(String label) {
        super(label, R.drawable.ic_button_camera_v);
    }

    @Override
    public void onClick(View v) {
        ((AddPhotoDelegate)getContext()).addPhoto(v);
    }
}
