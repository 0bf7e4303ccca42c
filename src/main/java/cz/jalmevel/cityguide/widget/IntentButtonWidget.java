/*
 * Button that starts its intent from the clicked view's context through Intents.startSafe.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Intent;
import android.view.View;

import cz.jalmevel.util.Intents;

public class IntentButtonWidget extends ButtonWidget {

    public final Intent intent;

    public IntentButtonWidget(String title, int leftIconResourceId, Intent intent)
    {
        super(title, leftIconResourceId);
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        Intents.startSafe(v.getContext(), intent);
    }
}
