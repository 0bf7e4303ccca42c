/*
 * A blank spacer row with a fixed height in pixels; it has no id of its own and a hash made from
 * its height alone.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.view.ViewGroup;

import cz.jalmevel.et_kutils.R;

/** An empty row of a given height. */
public class SpaceWidget extends MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private int heightPx;

    @Override
    public int getViewLayoutId() {
        return R.layout.etkutils_widget_space;
    }

    @Override
    public void bindDefault(DynamicViewHolder holder) {
        // Replaces the shared defaults: only the padding is reset to zero, and background, click
        // and accessibility are not touched here.
        holder.itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void bind(DynamicViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = heightPx;
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public String getHash() {
        // Height is the spacer's only content, so two spacers of equal height are not rebound in a
        // diff update.
        return String.valueOf(heightPx);
    }

    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
}
