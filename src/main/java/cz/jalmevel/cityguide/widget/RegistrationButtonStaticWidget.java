/*
 * Starts the button's intent so that the result comes back to the hosting activity's
 * onActivityResult under REQUEST_CODE.
 */
package cz.jalmevel.cityguide.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the registration for a result (request code 578), so the login screen closes once the
 * new user is logged in.
 */
public class RegistrationButtonStaticWidget extends IntentButtonStaticWidget {

    public static final int REQUEST_CODE = 578;

    public RegistrationButtonStaticWidget() {
    }

    public RegistrationButtonStaticWidget(String title, int leftIconResourceId, Intent intent) {
        super(title, leftIconResourceId, intent);
    }

    /**
     * getContext() is cast to Activity, so the widget must be bound inside an activity's views.
     */
    @Override
    public void onClick(View v) {
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
    }
}
