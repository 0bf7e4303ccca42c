/*
 * Sets up a list screen in a fixed order: layout, then the adapter from the createMapper and
 * createAdapter hooks, then the empty view, no dividers, the empty text, and finally loadData.
 * Subclasses override these hooks rather than onCreate. loadData runs last so that every view and
 * the adapter exist when onLoadData fills the rows.
 */
package cz.jalmevel.cityguide;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter;
import cz.jalmevel.widget.dynamics.MapperContext;
import de.timroes.android.listview.EnhancedListView;

/**
 * A top bar over a list of dynamic widgets; the rows are filled by onLoadData, called from
 * onCreate. DelimiterWidget rows separate the rows, so the list draws no dividers.
 */
public class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected DynamicWidgetListAdapter adapter;
    protected ListView listView;
    protected TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getListLayoutId());
        adapter = createAdapter();
        // The layout from getListLayoutId must contain android.R.id.list and android.R.id.empty,
        // or these lookups and casts fail.
        listView = (ListView) findViewById(android.R.id.list);
        textView = (TextView) findViewById(android.R.id.empty);
        // The text view is shown in place of the list while the adapter is empty.
        listView.setEmptyView(textView);
        listView.setAdapter(adapter);
        hideDelimiters();
        adjustEmptyView();
        loadData();
    }

    protected int getListLayoutId() {
        return R.layout.activity_general_list;
    }

    protected MapperContext createMapper() {
        return new MapperContext();
    }

    protected DynamicWidgetListAdapter createAdapter() {
        return new DynamicWidgetListAdapter(this, createMapper());
    }

    /**
     * An indirection that lets subclasses change how loading starts, while onLoadData stays the
     * hook that fills the rows.
     */
    protected void loadData() {
        onLoadData();
    }

    public void onLoadData() {
    }

    protected CharSequence getEmptyListText() {
        return getString(R.string.empty_list_no_records);
    }

    protected void adjustEmptyView() {
        textView.setText(getEmptyListText());
    }

    protected void hideDelimiters() {
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    protected boolean isEnhancedList() {
        // True when the layout supplies an EnhancedListView.
        return listView instanceof EnhancedListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
