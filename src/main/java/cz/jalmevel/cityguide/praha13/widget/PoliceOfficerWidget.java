/*
 * A list row whose tap is handed to the screen: onClick casts the widget's ctx to
 * PoliceOfficerLoader and calls loadPoliceOfficer. The widget must therefore be created with a
 * context that implements that interface, or the tap throws ClassCastException.
 */
package cz.jalmevel.cityguide.praha13.widget;

import android.content.Context;
import android.view.View;

import cz.jalmevel.cityguide.util.PoliceOfficerLoader;
import cz.jalmevel.cityguide.widget.ListItemWidget;

/**
 * The SOS row of the user's police officer: a tap asks the screen to look the officer up.
 */
public class PoliceOfficerWidget extends ListItemWidget {

    public PoliceOfficerWidget(Context ctx, boolean clickable, ItemWidgetType type, long guid, Integer icon, String title, String subtitle) {
        super(ctx, clickable, type, guid, icon, title, subtitle);
    }

    @Override
    public void onClick(View v) {
        ((PoliceOfficerLoader) ctx).loadPoliceOfficer();
    }
}
