// Stand-in for the patched EnhancedListView the app was built with (de.timroes 0.3.2 as served lacks
// disableUndoPopup and unregisterSwipeStateCallback): a ListView whose rows are swiped away
// horizontally; the dismiss callback removes the row and returns its Undoable, kept until discarded.
// No undo popup is drawn: the app shows its own.
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public interface OnShouldSwipeCallback {
        boolean onShouldSwipe(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        public void discard() {
        }
    }

    public enum UndoStyle { SINGLE_POPUP, MULTILEVEL_POPUP, COLLAPSED_POPUP }

    public enum SwipeDirection { BOTH, START, END }

    private OnDismissCallback dismissCallback;
    private OnShouldSwipeCallback shouldSwipeCallback;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private boolean swipeEnabled;
    private final List<Undoable> undoables = new ArrayList<Undoable>();
    private final int slop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public EnhancedListView enableSwipeToDismiss() {
        swipeEnabled = true;
        return this;
    }

    public EnhancedListView disableSwipeToDismiss() {
        swipeEnabled = false;
        return this;
    }

    public EnhancedListView setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
        return this;
    }

    public EnhancedListView setShouldSwipeCallback(OnShouldSwipeCallback callback) {
        shouldSwipeCallback = callback;
        return this;
    }

    public EnhancedListView setSwipeDirection(SwipeDirection direction) {
        swipeDirection = direction;
        return this;
    }

    public EnhancedListView setUndoStyle(UndoStyle undoStyle) {
        return this;
    }

    /** The whole row moves; no sub-layout is named. */
    public EnhancedListView setSwipingLayout(int swipingLayoutId) {
        return this;
    }

    public void disableUndoPopup() {
    }

    /** Stops reacting to swipes and forgets the callbacks (the screen is going away). */
    public void unregisterSwipeStateCallback() {
        swipeEnabled = false;
        dismissCallback = null;
        shouldSwipeCallback = null;
    }

    public void discardUndo() {
        for (Undoable undoable : undoables) {
            undoable.discard();
        }
        undoables.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || dismissCallback == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                swiping = false;
                if (downView != null && shouldSwipeCallback != null && !shouldSwipeCallback.onShouldSwipe(this, downPosition)) {
                    downView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downView != null) {
                    float dx = ev.getX() - downX;
                    if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY) && allowed(dx)) {
                        swiping = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (swiping) {
                        downView.setTranslationX(allowed(dx) ? dx : 0);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    float dx = ev.getX() - downX;
                    // The row snaps back and onDismiss fires at once, with no slide-out or
                    // height-collapse animation such as EnhancedListView runs before it calls
                    // onDismiss.
                    downView.setTranslationX(0);
                    swiping = false;
                    // Only a drag past a third of the list width dismisses here, so a fast fling
                    // over a shorter distance, which EnhancedListView also accepts, does not.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3 && allowed(dx)) {
                        Undoable undoable = dismissCallback.onDismiss(this, downPosition);
                        if (undoable != null) {
                            // Undoables pile up here until discardUndo, while EnhancedListView
                            // discards them itself when its undo popup times out.
                            undoables.add(undoable);
                        }
                    }
                    downView = null;
                    return true;
                }
                downView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean allowed(float dx) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        boolean toEnd = rtl ? dx < 0 : dx > 0;
        return swipeDirection == SwipeDirection.BOTH || (swipeDirection == SwipeDirection.END) == toEnd;
    }
}
