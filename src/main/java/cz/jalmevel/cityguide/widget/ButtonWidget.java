/*
 * The dynamic-list counterpart of the static button. createViewHolder finds the button, and map
 * hands it to mapButton, which sets the title, left icon, right arrow and this widget as click
 * listener. mapButton is public, so the same setup can be applied to any Button. onClick is empty
 * here, and subclasses override it.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.VectorUtils;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

public class ButtonWidget extends NoIdDynamicWidget<ButtonWidget.ButtonViewHolder> implements View.OnClickListener {

    public String title;
    public int leftIconResourceId;

    /**
     * The label argument is stored as title.
     */
    public ButtonWidget(String label, int leftIconResourceId) {
        super();
        this.title = label;
        this.leftIconResourceId = leftIconResourceId;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_button;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, final ButtonViewHolder holder) {
        super.map(context, mapperContext, holder);

        // Runs on every bind, so a reused button gets this widget's title, icons and listener
        // instead of the previous row's.
        mapButton(holder.button);
    }

    public void mapButton(Button button) {
        button.setText(title);

        // Both arrays follow the order left, top, right, bottom, and the second gives the tint
        // color for each slot.
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(button,
                new int[]{leftIconResourceId, 0, R.drawable.arrow_right, 0},
                new int[]{R.color.button_icon_color, 0, R.color.button_icon_color, 0});

        button.setOnClickListener(this);
    }

    @Override
    public ButtonViewHolder createViewHolder(View view) {
        ButtonViewHolder holder = new ButtonViewHolder();
        holder.button = (Button) view.findViewById(R.id.btnButton);
        return holder;
    }

    @Override
    public void onClick(View v) {

    }

    public static class ButtonViewHolder extends ViewHolder{
        public Button button;
    }
}
