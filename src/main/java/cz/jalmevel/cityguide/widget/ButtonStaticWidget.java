/*
 * A static button showing a label with a left icon and a right arrow, both tinted with the button
 * icon color. redraw applies the label, icons and click listener to the inflated button. The label
 * and icon id go into the saved bundle. onClick does nothing here, and subclasses override it to
 * react to clicks.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.VectorUtils;
import cz.jalmevel.widget.statics.StaticWidget;

public class ButtonStaticWidget extends StaticWidget implements View.OnClickListener {

    public String label;
    /**
     * Placed in the left slot of redraw's drawable array, where the top and bottom slots hold 0.
     */
    public int leftIconResourceId;

    public ButtonStaticWidget()
    {
    }
    public ButtonStaticWidget(String label, int leftIconResourceId) {
        super();
        this.label = label;
        this.leftIconResourceId = leftIconResourceId;
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.widget_button;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
	public void redraw() {
		super.redraw();

		Button button = (Button) view.findViewById(R.id.btnButton);
		button.setText(label);

        // Both arrays follow the order left, top, right, bottom, and the second gives the tint
        // color for each slot.
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(button,
                new int[]{leftIconResourceId, 0, R.drawable.arrow_right, 0},
                new int[]{R.color.button_icon_color, 0, R.color.button_icon_color, 0});

        // Registering this widget as the listener is what routes clicks to a subclass's onClick
        // override.
        button.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

		bundle.putString("label", label);
		bundle.putInt("leftIconResourceId", leftIconResourceId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		leftIconResourceId = bundle.getInt("leftIconResourceId");
		label = bundle.getString("label");
	}

    @Override
    public void onClick(View v) {

    }
}
