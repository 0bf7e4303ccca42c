/*
 * Bindable drop-down picker that reports index changes to a listener given at construction. map
 * builds the adapter once, with the context of its first call, and reuses it on later binds. It
 * then applies the stored selection and installs a listener that updates selection and calls back
 * only when the index differs. createViewHolder finds the spinner that map fills.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

import java.util.List;

public class SpinnerWidget extends NoIdDynamicWidget<SpinnerWidget.SpinnerSelectedHolder> {

    /**
     * Receives the new zero-based index after the user picks a different item.
     */
    public interface SpinnerOnSelectionChangeListener {
        void onSelectionChanged(int item);
    }

    /**
     * The adapter is built over this same list on the first map call.
     */
    public final List<String> categories;
    public final SpinnerOnSelectionChangeListener listener;

    public ArrayAdapter<CharSequence> adapter;
    /**
     * Last known index. It starts at 0, so picking item 0 first reports nothing.
     */
    public int selection;

    public SpinnerWidget(List<String> categories, final SpinnerOnSelectionChangeListener listener) {
        super();
        this.categories = categories;
        this.listener = listener;
        selection = 0;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_spinner;
    }


    @Override
    public void map(Context ctx, MapperContext mapperContext, SpinnerSelectedHolder selectedHolder) {
        super.map(ctx, mapperContext, selectedHolder);

        // Created lazily, so the adapter stays tied to the context of the first map call.
        if (adapter == null) {
            // Create an ArrayAdapter using the string array and a default spinner layout
            adapter = new ArrayAdapter(ctx, R.layout.spinner_simple_item, categories);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        }
        selectedHolder.spinner.setAdapter(adapter);
        // Because the listener compares against selection, selecting the stored index again on a
        // rebind is not reported. For example, with selection 2, a rebind selects 2,
        // onItemSelected(2) matches, and no callback fires.
        selectedHolder.spinner.setSelection(selection);
        selectedHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Save selected category to member var and notify only on change
                if (selection != position) {
                    selection = position;
                    // Runs after selection is updated, so the listener sees the new index.
                    listener.onSelectionChanged(selection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }


    @Override
    public SpinnerSelectedHolder createViewHolder(View v) {
        SpinnerSelectedHolder holder = new SpinnerSelectedHolder();
        holder.spinner = (Spinner)v.findViewById(R.id.spinner);
        return holder;
    }


    /**
     * Carries the spinner found in widget_spinner.
     */
    public static class SpinnerSelectedHolder extends ViewHolder {
        public Spinner spinner;
    }
}
