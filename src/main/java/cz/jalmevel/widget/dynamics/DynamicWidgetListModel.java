/*
 * An ordered list of rows, in which the same widget may appear more than once.
 */
package cz.jalmevel.widget.dynamics;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a DynamicWidgetListAdapter; after changing it call notifyDataSetChanged.
 */
public class DynamicWidgetListModel {

    private final List<DynamicWidget<?>> widgets = new ArrayList<DynamicWidget<?>>();

    public void add(DynamicWidget<?> widget) {
        widgets.add(widget);
    }

    public void add(int position, DynamicWidget<?> widget) {
        // The position may range from 0 to size inclusive. Anything outside that throws
        // IndexOutOfBoundsException, as get and remove do for positions from 0 to size - 1.
        widgets.add(position, widget);
    }

    public DynamicWidget<?> get(int position) {
        return widgets.get(position);
    }

    public DynamicWidget<?> remove(int position) {
        return widgets.remove(position);
    }

    public int size() {
        return widgets.size();
    }

    public void clear() {
        // A cleared model gives a count of 0, and the ListView shows no rows.
        widgets.clear();
    }
}
