/*
 * Adds drag reordering to the widget list. Every added view gets a long-press listener that marks
 * it as dragged. From then on the list takes all touch events, reports each move over another row
 * to the swap listener, and clears the drag on lift or cancel. The list never moves views itself;
 * reordering is left to the listener.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Widget list whose items can be reordered: a long press picks an item up and dragging it over
 * another item swaps the two.
 */
public class DraggableStaticWidgetListView extends AbstractStaticWidgetListView {

	public interface OnViewSwapListener {
		void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
	}

	private OnViewSwapListener swapListener;

	private View draggedView;

	private final View.OnLongClickListener pickUp = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			draggedView = v;
			return true;
		}
	};

	public DraggableStaticWidgetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSwapListener(OnViewSwapListener swapListener) {
		this.swapListener = swapListener;
	}

	@Override
	public void add(int position, View view) {
		super.add(position, view);
		view.setOnLongClickListener(pickUp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a view is picked up, touches are taken from the children so that moves reach
		// onTouchEvent.
		return draggedView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (draggedView == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// A row is hit when the pointer's y lies in its [top, bottom) range. For example,
				// with rows spanning 0–100 and 100–200, y=100 hits the second row.
				if (child != draggedView && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
					swapListener.onSwap(draggedView, indexOfChild(draggedView), child, i);
					break;
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			draggedView = null;
		}
		// While dragging, every event is consumed, including ones that hit no row.
		return true;
	}
}
