/*
 * Extends HorizontalScrollView to report each scroll step and the moment scrolling comes to rest.
 * Each horizontal scroll change reschedules a 50 ms check, so an end is reported only after scroll
 * events stop for that long. A drag held still and then released is reported from onTouchEvent
 * instead. Layout passes are forwarded to the Gallery, and setGallery, which also makes it the
 * scroll listener, must run before the first layout.
 */
package cz.jalmevel.cityguide.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

public class GalleryView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(GalleryView galleryView, int scrollX, int scrollY, int oldx, int oldy);
        void onEndScroll(GalleryView galleryView);
    }
    
    private OnScrollListener mOnScrollListener;
    /**
     * Set true by the first move event and cleared when the finger lifts; a plain down event does
     * not set it.
     */
    private boolean mIsTouching;
    private boolean mIsScrolling;
    private Runnable mScrollingRunnable;
    private Gallery gallery;

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
        setOnScrollListener(this.gallery);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_MOVE) {
            mIsTouching = true;
            mIsScrolling = true;
        } else if (action == MotionEvent.ACTION_UP) {
            // Covers a drag held still before release: the delayed check already ran while
            // touching, cleared mIsScrolling and skipped the callback, so the end is reported
            // here.
            if (mIsTouching && !mIsScrolling && mOnScrollListener != null) {
                mOnScrollListener.onEndScroll(this);
            }
            mIsTouching = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only horizontal movement restarts the timer.
        if (Math.abs(oldl - l) > 0) {
            if (mScrollingRunnable != null) {
                // Cancelling the pending check means only the latest one runs, 50 ms after
                // movement stops.
                removeCallbacks(mScrollingRunnable);
            }
            mScrollingRunnable = new Runnable() {
                public void run() {
                    // Fires only for touch-started scrolling that settles after the finger lifts,
                    // such as a fling. A programmatic scroll started after that leaves
                    // mIsScrolling false and ends without a callback, so the snap in Gallery does
                    // not trigger itself again.
                    if (mIsScrolling && !mIsTouching) {
                        if (mOnScrollListener != null) {
                            mOnScrollListener.onEndScroll(GalleryView.this);
                        }
                    }
                    mIsScrolling = false;
                    mScrollingRunnable = null;
                }
            };
            postDelayed(mScrollingRunnable, 50);
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // gallery is used without a null check, so setGallery must have run before the first
        // layout.
        gallery.onWidthChanged(changed, l, t, r, b);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void scrollTo(int x) {
        // On platforms that nineoldandroids marks as needing a proxy, there is no scrollX property
        // to animate, so this falls back to the built-in smooth scroll.
        if (AnimatorProxy.NEEDS_PROXY) {
            smoothScrollTo(x, 0);
        } else {
            // Animates scrollX to x over 200 ms and leaves the vertical position unchanged.
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollX", x);
            anim.setDuration(200);
            anim.start();
        }
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }
}
