/*
 * Extends ViewPager with a lock for swiping between pages.
 */
package cz.jalmevel.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can be locked on its page, and that survives the pointer-index errors a zoomed
 * photo's multi-touch gestures cause in ViewPager.
 */
public class HackyViewPager extends ViewPager {

    /**
     * While true, the pager neither intercepts nor handles touches.
     */
    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            // Not intercepting leaves every touch to the child, for example a zoomed photo being
            // panned.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked pager does not consume the event, so the page cannot be dragged.
        return !isLocked && super.onTouchEvent(event);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
