/*
 * Base of one item in a non-recycling list. The adapter links itself through setAdapter, and
 * getView inflates the layout named by getViewLayoutId without a parent. The empty hooks let
 * subclasses react to view creation, redraw requests, loss of the view, and state save or restore.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One item of a non-recycling widget list. Subclasses need a public no-argument constructor, so
 * the adapter can recreate them on restore.
 */
public abstract class StaticWidget {

	protected View view;

	private StaticWidgetListAdapter adapter;

	public StaticWidget() {
	}

	public void setAdapter(StaticWidgetListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Valid only after setAdapter has run; before that, adapter is null.
	 */
	public Context getContext() {
		return adapter.context;
	}

	public View getView(Context context, LayoutInflater inflater) {
		return inflater.inflate(getViewLayoutId(), null);
	}

	public abstract int getViewLayoutId();

	public void onViewCreated() {
	}

	public void redraw() {
	}

	/**
	 * The view is dropped, so adding the widget again creates a new one.
	 */
	public void onViewDestroyed() {
		view = null;
	}

	protected void onSaveInstanceState(Bundle bundle) {
	}

	protected void onRestoreInstanceState(Bundle bundle) {
	}
}
