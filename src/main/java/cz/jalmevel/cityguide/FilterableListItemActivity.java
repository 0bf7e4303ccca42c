/*
 * Shows a list of listables headed by a spinner that narrows the list to one chosen listable or
 * shows them all. onAsyncDataLoaded keeps the loaded list in a field, which onSelectionChanged
 * later reads to rebuild the model with the spinner first and then the filtered items.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.widget.SpinnerWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.Intents;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterableListItemActivity extends ListItemActivity implements SpinnerWidget.SpinnerOnSelectionChangeListener {

    List<ListItem> listables;

    SpinnerWidget spinnerWidget;

    @Override
    protected MapperContext createMapper() {
        MapperContext context = super.createMapper();
        context.register(TextWidget.class);
        return context;
    }

    @Override
    public void onAsyncDataLoaded(AsyncResult result) {
        // The list is read from the "listables" key of the async result, and the spinner is added
        // before the items so that it stays as the top row.
        List<ListItem> listables = (List<ListItem>) result.get("listables");

        appendDropDownList(listables);
        appendListItems(listables);

        this.listables = listables;

        adapter.notifyDataSetChanged();
    }

    public void appendDropDownList(List<ListItem> listables) {
        DynamicWidgetListModel model = adapter.getModel();

        // The spinner is built only once, with the "all" entry at index 0 followed by each
        // listable's title, so spinner position p > 0 maps to listables.get(p - 1). Rebuilding the
        // model reuses the same widget.
        if (spinnerWidget == null) {
            List<String> listItemTitles = new ArrayList<>();
            listItemTitles.add(getString(R.string.filterable_all));
            for (ListItem listable : listables) {
                listItemTitles.add(listable.getTitle());
            }
            spinnerWidget = new SpinnerWidget(listItemTitles, this);
        }

        model.add(spinnerWidget);
    }

    public static Intent intent(Context context, long sectionGuid) {
        Intent intent = Intents.intent(context, R.string.activity_business);
        intent.putExtra("PARAM_SECTION_GUID", sectionGuid);
        return intent;
    }

    @Override
    public void onSelectionChanged(int position) {
        adapter.getModel().clear();

        List<ListItem> filteredListables = new LinkedList<>();
        // For example, position 2 shows only listables.get(1), while position 0 shows the whole
        // stored list.
        if (position > 0) {
            filteredListables.add(listables.get(position - 1));
        } else {
            filteredListables = listables;
        }

        appendDropDownList(listables);
        appendListItems(filteredListables);

        adapter.notifyDataSetChanged();
    }

}
