/*
 * Declares one callback that receives the tapped widget's view.
 */
package cz.jalmevel.cityguide.util;

import android.view.View;

/**
 * A form screen that adds a photo when one of its photo widgets is tapped.
 */
public interface AddPhotoDelegate {

    void addPhoto(View view);
}
