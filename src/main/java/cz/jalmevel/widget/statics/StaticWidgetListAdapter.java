package cz.jalmevel.widget.statics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.jalmevel.util.EmptinessChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class for maintaining a widget list.
 */
public class StaticWidgetListAdapter {

	protected Context context;
	
	/**
	 * Interface which is called when user swap widgets view.
	 */
	public static interface SwappedListener {
		/**
		 * Called when user swapped some widgets.
		 */
		public void onSwap();
	}
	
	private SwappedListener swapListener;
	private AbstractStaticWidgetListView widgetList;

	private LayoutInflater inflater;

	private StaticWidgetListModel model;

	private List<StaticWidget> widgets = new ArrayList<StaticWidget>();

	/**
	 * Creates a new instance.
	 * 
	 * @param context Context used to obtain the layout inflater.
	 */
	public StaticWidgetListAdapter(Context context) {
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		model = new StaticWidgetListModel(this);
	}
	
	protected void setWidgetList(AbstractStaticWidgetListView widgetList) {
		this.widgetList = widgetList;
		
		if (widgetList instanceof DraggableStaticWidgetListView) {
			((DraggableStaticWidgetListView)widgetList).setOnViewSwapListener(new DraggableStaticWidgetListView.OnViewSwapListener() {
				@Override
				public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
					// The model is swapped before listeners are told, so they already see the new
					// order.
					model.swap(firstPosition, secondPosition);
					
					if (swapListener != null) {
						swapListener.onSwap();
					}
				}
			});
		}
	}
	
	public void setSwapListener(SwappedListener swapListener) {
		this.swapListener = swapListener;
	}
	
	public StaticWidgetListModel getModel() {
		return model;
	}
	
	public StaticWidget get(int index) {
		return widgets.get(index);
	}
	
	public int indexOf(StaticWidget widget) {
		return widgets.indexOf(widget);
	}
	
	public boolean isEmpty() {
		return widgets.isEmpty();
	}
	
	public int size() {
		return widgets.size();
	}
	
	/**
	 * Saves instance state of all widget list items to the given bundle.
	 * 
	 * @param state Output bundle
	 */
	public void onSaveInstanceState(Bundle state) {
		// Widgets are saved under their list positions ("0", "1", ...), and the key array keeps
		// that order so restore can re-add them in the same sequence.
		List<String> widgetKeys = new ArrayList<String>();

		Bundle widgetsBundle = new Bundle();

		for (int i = 0; i < size(); i++) {
			StaticWidget widget = get(i);

			Bundle widgetBundle = new Bundle();
			// The class name is stored so restore can instantiate the widget reflectively, which
			// requires a public no-argument constructor.
			widgetBundle.putString("WidgetName", widget.getClass().getName());
			widget.onSaveInstanceState(widgetBundle);

			String key = String.valueOf(i);
			widgetsBundle.putBundle(key, widgetBundle);
			widgetKeys.add(key);
		}

		widgetsBundle.putStringArray("WidgetKeys", widgetKeys.toArray(new String[widgetKeys.size()]));

		// The bundle key includes the list view id, so several adapters can save into the same
		// state bundle as long as their views have distinct ids.
		state.putBundle("WidgetList" + widgetList.getId(), widgetsBundle);
	}

	/**
	 * Restores instance state of all widget list items from the given bundle.
	 * 
	 * @param state Input bundle
	 */
	public void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// Existing widgets are dropped from the list and their views are removed from the
			// list view.
			for (StaticWidget existing : widgets) {
				if (existing.view != null) {
					widgetList.remove(existing.view);
				}
			}
			widgets.clear();

			Bundle widgetsBundle = state.getBundle("WidgetList" + widgetList.getId());

			if (widgetsBundle != null) {
				String[] widgetKeys = widgetsBundle.getStringArray("WidgetKeys");

				if (EmptinessChecker.isNotEmpty(widgetKeys)) {
					for (String widgetKey : widgetKeys) {
						Bundle widgetBundle = widgetsBundle.getBundle(widgetKey);

						if (widgetBundle != null) {
							// A missing or unknown class name makes createWidget throw
							// IllegalStateException, which aborts the whole restore.
							StaticWidget widget = createWidget(widgetBundle.getString("WidgetName"));
							widget.onRestoreInstanceState(widgetBundle);

							add(widget);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds the given widget at the given position to the view.
	 * If the widget has no view yet, it is created and onViewCreated() is called.
	 * 
	 * @param position
	 *            Position.
	 * @param widget
	 *            Widget to be added.
	 */
	public void add(int position, StaticWidget widget) {
		widget.setAdapter(this);
		
		// A widget that already has a view keeps it, so moving a widget between lists does not
		// recreate its view or call onViewCreated again.
		if (widget.view == null) {
			widget.view = widget.getView(context, inflater);
			widget.onViewCreated();
			widget.redraw();
		}

		// The widget list and the list view are updated at the same position, so the two stay
		// index-aligned.
		widgets.add(position, widget);
		widgetList.add(position, widget.view);
	}

	/**
	 * Adds the given widget at the end of the view.
	 * If the widget has no view yet, it is created and onViewCreated() is called.
	 * 
	 * @param widget
	 *            Widget to be added.
	 */
	public void add(StaticWidget widget) {
		add(widgets.size(), widget);
	}
	
	/**
	 * Removes the given widget from the view. The view of the widget will be destroyed and onViewDestroyed() will be
	 * called.
	 * 
	 * @param widget
	 *            Widget to be removed.
	 * 
	 * @return Removed widget
	 */
	public StaticWidget remove(StaticWidget widget) {
		return remove(widget, true);
	}

	/**
	 * Removes the given widget from the view. If destroy is true, onViewDestroyed() will be called.
	 * 
	 * @param widget
	 *            Widget to be removed.
	 * 
	 * @return Removed widget, or null if it was not in the list
	 */
	public StaticWidget remove(StaticWidget widget, boolean destroy) {
		// The view is removed and destroyed even when the widget is not in this list; the return
		// value only reports list membership.
		if (widget.view != null) {
			widgetList.remove(widget.view);
			
			if (destroy == true) {
				widget.onViewDestroyed();
			}
		}

		if (widgets.remove(widget)) {
			return widget;
		}

		return null;
	}
	
	public StaticWidget remove(int position, boolean destroy) {
		return remove(widgets.get(position), destroy);
	}
	
	public StaticWidget remove(int position) {
		// Unlike remove(StaticWidget), removing by position does not call onViewDestroyed.
		return remove(widgets.get(position), false);
	}
	
	public AbstractStaticWidgetListView getWidgetList() {
		return widgetList;
	}
	
	public Iterator<StaticWidget> iterator() {
		return new Iterator<StaticWidget>() {
			private Iterator<StaticWidget> delegate = widgets.iterator();
			private StaticWidget lastWidget;
			
			@Override
			public boolean hasNext() {
				return delegate.hasNext();
			}

			@Override
			public StaticWidget next() {
				lastWidget = delegate.next();
				return lastWidget;
			}

			@Override
			public void remove() {
				delegate.remove();
				
				// Removing through the iterator always destroys the view, matching
				// remove(StaticWidget) and not remove(int).
				if ((lastWidget != null) && (lastWidget.view != null)) {
					widgetList.remove(lastWidget.view);
					lastWidget.onViewDestroyed();
				}
			}
		};
	}
	
	/**
	 * Creates the instance of widget with the given name.
	 * 
	 * @param widgetName
	 *            Name of widget class to be instantiated
	 * 
	 * @return Widget instance
	 */
	protected StaticWidget createWidget(String widgetName) {
		try {
			Class<?> widgetClass = Class.forName(widgetName);
			StaticWidget widget = (StaticWidget) widgetClass.newInstance();

			// The adapter is set here as well as in add(), so the widget can reach it during
			// onRestoreInstanceState, before it is added.
			widget.setAdapter(this);

			return widget;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create instance of widget", e);
		}
	}
}
