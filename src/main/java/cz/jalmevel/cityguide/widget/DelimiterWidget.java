/*
 * Dynamic widget without an id that inflates the delimiter layout and binds nothing beyond the
 * base mapping.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.view.View;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

public class DelimiterWidget extends NoIdDynamicWidget<ViewHolder> {

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_delimiter;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ViewHolder viewHolder) {
        super.map(context, mapperContext, viewHolder);
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        // The delimiter layout has no child views to look up, so a plain holder is enough.
        return new ViewHolder();
    }
}
