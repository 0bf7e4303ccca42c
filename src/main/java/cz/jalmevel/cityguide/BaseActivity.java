/*
 * Base for screens with the custom top bar; subclasses call the two-argument onCreate from their
 * own onCreate, passing their layout.
 */
package cz.jalmevel.cityguide;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the activities with the custom top bar: the layout must hold the actionbar_* views.
 */
public class BaseActivity extends FragmentActivity {

    protected ActionBar actionBar;

    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Created after setContentView, so the top bar can find its views.
        actionBar = new ActionBar(this);
    }

    /** Called by the top bar when one of its actions is tapped. */
    public void onActionClicked(View v) {
    }
}
