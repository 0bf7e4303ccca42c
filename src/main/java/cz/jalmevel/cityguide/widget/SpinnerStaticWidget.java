/*
 * Drop-down picker over a list of strings, with an error line, that tracks the chosen index. The
 * constructor that takes categories builds the adapter from the application context. redraw
 * attaches the adapter to the spinner, selects the stored index, and keeps selection in step with
 * user picks. Saved state keeps both the index and the list, and restore rebuilds the adapter from
 * them, so a widget made with the no-arg constructor gets an adapter only through a restore.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.statics.StaticWidget;

import java.util.ArrayList;

public class SpinnerStaticWidget extends StaticWidget {
    /**
     * Labels shown in the spinner; the adapter is built over this same list.
     */
    public ArrayList<String> categories;

    public ArrayAdapter<CharSequence> adapter;
    /**
     * Zero-based index into categories. It starts at 0 and follows the user's picks through the
     * listener set in redraw.
     */
    public int selection;

    /**
     * Assigned in redraw; setError reads it without a check, so redraw must have run first.
     */
    TextView error;
    Spinner spinner;

    public SpinnerStaticWidget() {}

    public SpinnerStaticWidget(ArrayList<String> categories) {
        super();
        this.categories = categories;
        selection = 0;
        // Create an ArrayAdapter using the string array and a default spinner layout
        adapter = new ArrayAdapter(Application.App.getContext(), R.layout.spinner_simple_item, categories);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_spinner;
    }

    @Override
    public void redraw() {
        super.redraw();

        spinner = (Spinner) view.findViewById(R.id.spinner);
        error = (TextView) view.findViewById(R.id.tv_error);
        spinner.setAdapter(adapter);
        // Applies the stored index to the spinner each time the view is redrawn.
        spinner.setSelection(selection);
        // Only writes the picked position back into selection; nothing else is told of the change.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Save selected category to member var
                selection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        if (error != null) {
            error.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty message is shown; null or empty hides the line.
     */
    public void setError(String err) {
        if (StringUtils.isNotEmpty(err)) {
            error.setText(err);
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selection", selection);
        // The list is saved with the index so restore can rebuild the adapter over it.
        outState.putStringArrayList("categories", categories);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt gives 0 when the key is missing; the list comes back null in that case.
        selection = savedInstanceState.getInt("selection");
        categories = savedInstanceState.getStringArrayList("categories");
        // Create an ArrayAdapter using the string array and a default spinner layout
        adapter = new ArrayAdapter(Application.App.getContext(), R.layout.spinner_simple_item, categories);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    public int getSelected() {
        return selection;
    }

    /**
     * Stores the index and redraws at once, so the spinner shows it; the view must already exist.
     */
    public void setSelected(int selection) {
        this.selection = selection;
        redraw();
    }
}
