/*
 * The same top-bar setup as BaseActivity, on an AppCompatActivity; subclasses pass their layout to
 * the two-argument onCreate.
 */
package cz.jalmevel.cityguide;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat form of BaseActivity.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    protected ActionBar actionBar;

    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Created only once the layout, whose actionbar_* views it needs, is set.
        actionBar = new ActionBar(this);
    }

    /** Called by the top bar when one of its actions is tapped. */
    public void onActionClicked(View v) {
    }
}
