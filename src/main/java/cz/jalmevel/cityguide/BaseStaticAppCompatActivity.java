/*
 * Mirrors BaseStaticActivity on the AppCompat base. The layout's R.id.widgetList view gets a
 * StaticWidgetListAdapter, whose state is written on save and read back on restore.
 */
package cz.jalmevel.cityguide;

import android.os.Bundle;

import cz.jalmevel.widget.statics.AbstractStaticWidgetListView;
import cz.jalmevel.widget.statics.StaticWidgetListAdapter;

/**
 * The AppCompat form of BaseStaticActivity: one static widget list under the top bar; the list is kept across recreation.
 */
public class BaseStaticAppCompatActivity extends BaseAppCompatActivity {

    protected StaticWidgetListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_static_widgets);
        // The layout must hold a widgetList of type AbstractStaticWidgetListView, or the cast
        // below fails.
        adapter = new StaticWidgetListAdapter(this);
        ((AbstractStaticWidgetListView) findViewById(R.id.widgetList)).setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the framework's own state, into the same bundle.
        adapter.onSaveInstanceState(outState);
    }

    /**
     * The widgets come back after the view hierarchy, so its state (the same ids in every row)
     * cannot overwrite theirs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        adapter.onRestoreInstanceState(savedInstanceState);
    }
}
