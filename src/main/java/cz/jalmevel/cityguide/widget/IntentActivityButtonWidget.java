/*
 * Button that starts its stored intent from the application context.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Intent;
import android.view.View;

import cz.jalmevel.cityguide.Application;

public class IntentActivityButtonWidget extends ButtonWidget {

    /**
     * addFlags changes this intent itself, so after the first click it keeps
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public final Intent activityIntent;

    public IntentActivityButtonWidget(String title, int leftIconResourceId, Intent activityIntent)
    {
        super(title, leftIconResourceId);
        this.activityIntent = activityIntent;
    }

    @Override
    public void onClick(View v) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Application.App.getContext().startActivity(activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
