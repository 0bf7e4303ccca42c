/*
 * Static button that starts its intent from the clicked view's context and saves that intent as a
 * Parcelable.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IntentButtonStaticWidget extends ButtonStaticWidget  {

    protected Intent intent;

    public IntentButtonStaticWidget() {
    }

    public IntentButtonStaticWidget(String title, int leftIconResourceId, Intent intent) {
        super(title, leftIconResourceId);
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle b)
    {
        super.onSaveInstanceState(b);
        b.putParcelable("intent", intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b)
    {
        super.onRestoreInstanceState(b);
        // After the widget is recreated, the button starts the intent restored here.
        intent = (Intent)b.getParcelable("intent");
    }
}
