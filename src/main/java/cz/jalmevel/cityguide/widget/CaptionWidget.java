/*
 * A dynamic caption with two texts, each passed through renderText on every bind. Text containing
 * both angle brackets is parsed as HTML, and a null or empty text hides its view.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

public class CaptionWidget extends NoIdDynamicWidget<CaptionWidget.CaptionHolder> {

    /**
     * Final, so the content is fixed at construction.
     */
    public final String textLeft, textRight;

    public CaptionWidget(String textLeft, String textRight) {
        super();
        this.textLeft = textLeft;
        this.textRight = textRight;
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.widget_caption;
    }

    @Override
    public void map(final Context context, MapperContext mapperContext, CaptionHolder holder) {
        super.map(context, mapperContext, holder);

        renderText(holder.txtLeft, textLeft);
        renderText(holder.txtRight, textRight);
    }

    private void renderText(TextView target, String text) {
        // Requires both '<' and '>'. For example "x > y" stays plain, while "<i>x</i>" becomes
        // italic.
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")){
            target.setText(Html.fromHtml(text));
        } else {
            target.setText(text);
        }
        // GONE for null or empty and VISIBLE otherwise, so a reused view hidden for an earlier
        // empty text is shown again.
        target.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public CaptionHolder createViewHolder(View view) {
        final CaptionHolder holder = new CaptionHolder();
        holder.txtLeft = (TextView) view.findViewById(R.id.txtLeft);
        holder.txtRight = (TextView) view.findViewById(R.id.txtRight);

        return holder;
    }

    public static class CaptionHolder extends ViewHolder{
        public TextView txtLeft;
        public TextView txtRight;
    }
}
