/*
 * Shows a button with the map icon, the chosen location text under it, and an optional error line,
 * built on ButtonStaticWidget. setValue stores a non-empty value and redraws. redraw fills or
 * hides the location text, binds the stored click listener to the button again, then finds and
 * hides the error view. setError does nothing until a redraw has found that view, and the value is
 * kept in saved state under "val".
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.StringUtils;

public class PositionButtonStaticWidget extends ButtonStaticWidget {

    /**
     * Location text. It can't be cleared through setValue, because null or empty input is ignored.
     */
    String val;
    /**
     * Kept so each redraw can attach it again to the button in a rebuilt view.
     */
    View.OnClickListener listener;
    /**
     * Assigned only in redraw, so it stays null until the first redraw and setError returns early
     * until then.
     */
    private TextView error;



    public PositionButtonStaticWidget() {

    }

    public PositionButtonStaticWidget(String title) {
        super(title, R.drawable.ic_button_map);

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_positionpick;
    }

    public String getValue() {
        return val;
    }

    /**
     * Null or empty values leave both the stored value and the view unchanged.
     */
    public void setValue(String val) {
        if (StringUtils.isNotEmpty(val)) {
            this.val = val;
            redraw();
        }
    }

    public void setError(String err) {
        if (error == null) {
            return;
        }
        if (StringUtils.isNotEmpty(err)) {
            error.setText(err);
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }

    /**
     * Binds right away when a view exists, and also keeps the listener so later redraws bind it
     * again.
     */
    public void setOnClickListener(View.OnClickListener l) {
        this.listener = l;
        if (view != null) {
            Button b = (Button)view.findViewById(R.id.btnButton);
            if (b != null) {
                b.setOnClickListener(l);
            }
        }
    }

    @Override
    public void redraw() {
        super.redraw();

        // Set value
        TextView tv = (TextView)view.findViewById(R.id.location);
        if (StringUtils.isNotEmpty(val)) {
            tv.setText(val);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        // Set listener
        if (listener != null) {
            Button b = (Button)view.findViewById(R.id.btnButton);
            b.setOnClickListener(listener);
        }
        // Every redraw hides the error again, so a message shown by setError disappears on the
        // next redraw.
        error = (TextView)view.findViewById(R.id.tv_error);
        if (error != null) {
            error.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("val", val);
    }

    /**
     * Restores the value without redrawing; the view shows it on the next redraw.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        val = savedInstanceState.getString("val");
    }


}
