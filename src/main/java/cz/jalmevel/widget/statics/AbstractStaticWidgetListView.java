/*
 * Lays widget views out vertically and lets an adapter drive them. setAdapter hands this list to
 * the adapter, which then inserts and removes views through add and remove.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout holding the views of an adapter's widgets in list order.
 */
public abstract class AbstractStaticWidgetListView extends LinearLayout {

	public AbstractStaticWidgetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(StaticWidgetListAdapter adapter) {
		adapter.setWidgetList(this);
	}

	public void add(int position, View view) {
		addView(view, position);
	}

	public void remove(View view) {
		removeView(view);
	}
}
