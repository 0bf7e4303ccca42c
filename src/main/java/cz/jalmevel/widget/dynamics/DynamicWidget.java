/*
 * Each subclass describes one kind of row: its layout, its holder and how to fill that holder. The
 * adapter calls getView and createViewHolder only for a new view, and calls map on every bind. How
 * a view is reused depends on isRecycleView.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a recycling widget list: the adapter creates a view and holder for it, or reuses
 * those of a row of the same class, and maps the widget's data onto the holder.
 */
public abstract class DynamicWidget<H extends ViewHolder> {

    /**
     * Serves as the adapter's item id, and is copied into the holder on every map.
     */
    public final long id;

    public DynamicWidget(long id) {
        this.id = id;
    }

    public abstract int getViewLayoutId();

    /**
     * False keeps the widget's own view: the adapter then asks getView on every bind.
     */
    public boolean isRecycleView() {
        return true;
    }

    public View getView(Context context, LayoutInflater layoutInflater) {
        return inflate(layoutInflater);
    }

    protected View inflate(LayoutInflater layoutInflater) {
        // Inflating with no parent drops the root layout parameters given in the XML.
        return layoutInflater.inflate(getViewLayoutId(), null);
    }

    @SuppressWarnings("unchecked")
    public H createViewHolder(View view) {
        // The default builds a plain ViewHolder. A widget whose H is a subclass must override
        // this, or using the holder as H fails with ClassCastException.
        return (H) new ViewHolder();
    }

    public void map(Context context, MapperContext mapperContext, H holder) {
        // A subclass that overrides map keeps holder.id current only if it calls this method.
        holder.id = id;
    }
}
