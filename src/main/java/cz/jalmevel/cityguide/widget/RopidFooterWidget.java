/*
 * Footer that shows link text parsed from an HTML string resource and makes its panel open
 * DashboardActivity's leave dialog for a URL read from resources. createViewHolder finds the text
 * view and the panel, and map fills and wires them each time the widget is bound.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.jalmevel.cityguide.DashboardActivity;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.dynamics.ImageViewHolder;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;

public class RopidFooterWidget extends NoIdDynamicWidget<RopidFooterWidget.BusDepartHolder> {

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_bus_footer;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, RopidFooterWidget.BusDepartHolder holder) {
        super.map(context, mapperContext, holder);
        // The resource holds HTML markup, so Html.fromHtml turns it into styled text before it is
        // set.
        String strhref = context.getString(R.string.ropid_htmlhref);
        Spanned htmltext = Html.fromHtml(strhref);
        holder.txtLinkPID.setText(htmltext);
        // Only the panel gets a click handler. The URL comes from the context passed to map, while
        // the dialog gets the clicked view's context.
        holder.panelLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.showLeaveDialog(v.getContext(), context.getString(R.string.ropid_url));
            }
        });
    }

    @Override
    public BusDepartHolder createViewHolder(View v) {
        BusDepartHolder holder = new BusDepartHolder();
        holder.txtLinkPID = (TextView)v.findViewById(R.id.tvLinkPID);
        holder.panelLines = (LinearLayout)v.findViewById(R.id.panelLines);
        return holder;
    }

    /**
     * Carries the link text view and the clickable panel found in widget_bus_footer.
     */
    public static class BusDepartHolder extends ImageViewHolder {
        public TextView txtLinkPID;
        public LinearLayout panelLines;
    }
}
