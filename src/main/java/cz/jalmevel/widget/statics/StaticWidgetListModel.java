/*
 * Presents an adapter's widgets as a list. Every change is forwarded to the adapter, which keeps
 * its list view in step, and iteration walks the adapter's widgets.
 */
package cz.jalmevel.widget.statics;

import java.util.Iterator;

/**
 * The widgets of one adapter, changed through the adapter so its list view follows.
 */
public class StaticWidgetListModel implements Iterable<StaticWidget> {

	private final StaticWidgetListAdapter adapter;

	public StaticWidgetListModel(StaticWidgetListAdapter adapter) {
		this.adapter = adapter;
	}

	public void add(StaticWidget widget) {
		adapter.add(widget);
	}

	public void add(int position, StaticWidget widget) {
		adapter.add(position, widget);
	}

	public StaticWidget remove(StaticWidget widget) {
		return adapter.remove(widget);
	}

	/**
	 * Swaps two widgets, keeping their views.
	 */
	public void swap(int first, int second) {
		// The higher position is removed first so the lower index still points at its widget. For
		// example, [A,B,C,D] with swap(3,1) removes D, then B, giving [A,C]. Adding D at 1 gives
		// [A,D,C], then adding B at 3 gives [A,D,C,B].
		int low = Math.min(first, second);
		int high = Math.max(first, second);
		StaticWidget lowWidget = adapter.get(low);
		StaticWidget highWidget = adapter.get(high);
		adapter.remove(highWidget, false);
		adapter.remove(lowWidget, false);
		adapter.add(low, highWidget);
		adapter.add(high, lowWidget);
	}

	@Override
	public Iterator<StaticWidget> iterator() {
		return adapter.iterator();
	}
}
