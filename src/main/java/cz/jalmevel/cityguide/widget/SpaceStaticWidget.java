/*
 * Blank spacer whose height in pixels comes from widthInPx; each redraw applies it, and it is kept
 * in saved state.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.statics.StaticWidget;

public class SpaceStaticWidget extends StaticWidget {

    /**
     * Used as the spacer's height in pixels, not its width; 0 with the no-arg constructor.
     */
    public int widthInPx;

    View spaceView;

    public SpaceStaticWidget() {

    }

    public SpaceStaticWidget(int widthInPx) {
        this.widthInPx = widthInPx;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_space;
    }

    @Override
    public void redraw() {
        super.redraw();
        spaceView = view.findViewById(R.id.spaceView);
        // Writes straight into the view's existing layout params instead of setting a new params
        // object.
        spaceView.getLayoutParams().height = widthInPx;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("widthInPx", widthInPx);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.widthInPx = savedInstanceState.getInt("widthInPx");
    }
}
