/*
 * Drives a horizontally scrolling strip of cells inside a GalleryView and highlights the cell
 * nearest the centre. The constructor registers with the view, which calls onWidthChanged after
 * each layout. A new width rebuilds the strip as spacer, cells, spacer, with the spacers sized so
 * the first and last cells can reach the centre. Scroll callbacks move the highlight, and the end
 * of a scroll or a click snaps to a whole cell. The adapter must be set before the first layout,
 * and lastSelectedIndex is the state saved and restored.
 */
package cz.jalmevel.cityguide.gallery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Gallery  implements GalleryView.OnScrollListener, View.OnClickListener {
    
    private Context context;

    private GalleryView view;

    private GalleryAdapter adapter;

    private LinearLayout panel;

    /**
     * Width of each side spacer, which is also the x offset of the first cell inside the panel.
     */
    private int margin;

    private int width;

    private List<View> views = new ArrayList<View>();

    /**
     * May hold a restored value larger than the current cell count until load clamps it.
     */
    private int lastSelectedIndex;
    
    public Gallery(Context context, View view) {
        this.context = context;
        this.view = (GalleryView) view;
        this.view.setGallery(this);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setPadding(0, 0, 0, 0);
        this.view.addView(panel);
    }
    
    public void setAdapter(GalleryAdapter adapter) {
        this.adapter = adapter;
    }
    
    public GalleryAdapter getAdapter() {
        return adapter;
    }

    public void onWidthChanged(boolean changed, int left, int top, int right, int bottom) {
        Log.i("XXX", " onWidthChanged " + view.getWidth() + "r-l=" + (right -left));
        // Only a real width change rebuilds, because layout passes happen often and load recreates
        // every cell.
        if (view.getWidth() != width) {
            width = view.getWidth();
            load();
        }
    }

    private void load() {
        // clear
        panel.removeAllViews();
        views.clear();
        
        // Centres one cell in the view; for example, a width of 1080 and a cell width of 300 give
        // a margin of 390 on each side.
        margin = (width / 2) - (adapter.getCellWidth() / 2);
        
        // left margin
        TextView header = new TextView(context);
        panel.addView(header, margin, adapter.getCellHeight());

        for (int index = 0; index < adapter.size(); index++) {
            View cell = adapter.getView(index);
            cell.setOnClickListener(this);
            views.add(cell);  
            panel.addView(cell, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        // right margin
        TextView footer = new TextView(context);
        panel.addView(footer, margin, adapter.getCellHeight());

        // Clamps a restored or stale index into 0..size-1; with no cells the result is 0 and
        // selection is skipped.
        lastSelectedIndex = Math.max(0, Math.min(lastSelectedIndex, views.size() - 1));
        if (!views.isEmpty()) {
            // The scroll brings the cell to the centre, while setSelectedInternal applies the
            // highlight at once instead of waiting for scroll callbacks.
            setSelectedIndex(lastSelectedIndex);
            setSelectedInternal(lastSelectedIndex);
        }
    }

    public void onClick(View v) {
        // Cell i starts at margin + i * cellWidth; for example, left 990 with margin 390 and width
        // 300 gives index 2.
        int index = (v.getLeft() - margin) / adapter.getCellWidth();
        setSelectedIndex(index);
    }

    public void onScrollChanged(GalleryView galleryView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int index = getIndexInCenter(scrollX);
        // The highlight changes only when the centre crosses into a different cell, so small
        // scrolls within one cell do nothing.
        if (index != lastSelectedIndex) {
            setSelectedInternal(index);
        }
    }

    public void onEndScroll(GalleryView galleryView) {
        setSelectedIndex(getIndexInCenter(getX()));
    }

    private void setSelectedInternal(int index) {
        // lastSelectedIndex still names the previous cell here and is updated only at the end of
        // this method.
        adapter.setSelectedInternal(views.get(lastSelectedIndex), views.get(index), lastSelectedIndex, index);
        boolean right = index > lastSelectedIndex;
        int count = (width / adapter.getCellWidth());
        if (right) {
            if ((index + (count / 2) + 1) < adapter.size()) {
            }
        } else {
            if ((index - (count / 2)) >= 0) {
            }
        }
        lastSelectedIndex = index;
    }

    public void destroy() {
        view.setOnFocusChangeListener(null);
        for(View v: views) {
            adapter.releaseView(v);
        }
    }

    private int getX() {
        return view.getScrollX();
    }

    private void setSelectedIndex(int index) {
        view.scrollTo(index * adapter.getCellWidth());
    }

    private int getIndexInCenter(int x) {
        // Rounds scroll x to the nearest cell, capped at the last index; with a cell width of 300,
        // x = 449 gives (449 + 150) / 300 = 1, and x = 450 gives 2.
        return Math.min(adapter.size() - 1, (x + (adapter.getCellWidth() / 2))  / adapter.getCellWidth());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key yields 0 through Bundle.getInt, and load clamps the value later.
        lastSelectedIndex = savedInstanceState.getInt("gallerySelectedIndex");
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("gallerySelectedIndex", lastSelectedIndex);
    }
}
