/*
 * Shows one departure row: bus number, up to two description lines, the time and an accessibility
 * icon. createViewHolder looks up the views once, and map copies the final fields into them. Empty
 * lines are hidden and the time is colored by the delay type.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.graphics.Color;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.ImageViewHolder;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;

public class BusDepartWidget extends NoIdDynamicWidget<BusDepartWidget.BusDepartHolder> {

    public final String busNumber;
    public final String line1;
    public final String line2;
    public final String departTime;
    public final DelayType type;
    public final boolean accesible;

    /**
     * Picks the time color in map: red for DELAYED, green for ONTIME, and gray for NORMAL.
     */
    public enum DelayType{
        NORMAL, DELAYED, ONTIME;
    }

    /**
     * All fields are final, so a changed departure needs a new widget.
     */
    public BusDepartWidget(String busNumber,String line1, String line2, String departTime, DelayType type, boolean accesible) {
        super();
        this.busNumber = busNumber;
        this.line1 = line1;
        this.line2 = line2;
        this.departTime = departTime;
        this.type = type;
        this.accesible = accesible;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_bus_depart;
    }

    @Override
    public BusDepartHolder createViewHolder(View view) {
        BusDepartHolder holder = new BusDepartHolder();
        holder.itemWrapper = view.findViewById(R.id.itemWrapper);
        holder.txtLine1 = (TextView) view.findViewById(R.id.txtLine1);
        holder.txtLine2 = (TextView) view.findViewById(R.id.txtLine2);
        holder.txtBusNumber = (TextView) view.findViewById(R.id.txtBusNumber);
        holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
        holder.ivAccesible = (AppCompatImageView)view.findViewById(R.id.ivAccesible);

        return holder;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, BusDepartHolder holder) {
        super.map(context, mapperContext, holder);

        holder.txtLine1.setText(line1);
        // A null or empty line is collapsed with GONE, so the row leaves no blank gap for it.
        holder.txtLine1.setVisibility(StringUtils.isEmpty(line1) ? View.GONE : View.VISIBLE);
        holder.txtLine2.setText(line2);
        holder.txtLine2.setVisibility(StringUtils.isEmpty(line2) ? View.GONE : View.VISIBLE);
        holder.txtBusNumber.setText(busNumber);
        holder.txtTime.setText(departTime);

        // The comparisons use ==, so a null type does not throw and falls through to the gray
        // branch.
        if (type == DelayType.DELAYED) {
            holder.txtTime.setTextColor(Color.RED);
        } else if (type == DelayType.ONTIME){
            holder.txtTime.setTextColor(Color.parseColor("#63B139"));
        } else {
            // Resources.getColor(int) reads the gray color resource directly, without a theme.
            holder.txtTime.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // Both branches set the visibility explicitly, so a reused holder never keeps the icon
        // from an earlier row.
        if (accesible){
            holder.ivAccesible.setVisibility(View.VISIBLE);
        } else {
            holder.ivAccesible.setVisibility(View.GONE);
        }
    }

    /**
     * Filled once by createViewHolder; map writes into these views on every bind.
     */
    public static class BusDepartHolder extends ImageViewHolder{

        public View itemWrapper;
        public TextView txtLine1;
        public TextView txtLine2;
        public TextView txtBusNumber;
        public TextView txtTime;
        public AppCompatImageView ivAccesible;
    }
}
