package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.VectorUtils;
import cz.jalmevel.widget.dynamics.MapperContext;

/**
 * Booking button: the icon is tinted on each bind, and the click opens the booking screen it is
 * given.
 */
public class MakeBookingButtonWidget extends IntentButtonWidget {

    public MakeBookingButtonWidget(String title, int leftIconResourceId, Intent intent) {
        super(title, leftIconResourceId, intent);
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ButtonViewHolder viewHolder) {
        super.map(context, mapperContext, viewHolder);

        // Slots are left, top, right, bottom; 0 leaves a slot with no icon or tint.
        int[] iconResIds = {leftIconResourceId, 0, 0, 0};
        int[] tintResIds = {R.color.button_icon_color, 0, 0, 0};
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(viewHolder.button, iconResIds, tintResIds);
    }
}
