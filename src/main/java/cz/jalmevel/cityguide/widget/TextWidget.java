/*
 * Bindable paragraph whose layout is chosen by a boolean resource flag. map passes text holding
 * both angle brackets to AppUtils.linkifyTextViewEmails and sets any other text as plain text.
 * createViewHolder keeps the last holder it made so that setText can update the shown view
 * directly.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.TextViewHolder;
import cz.jalmevel.widget.dynamics.ViewHolder;

public class TextWidget extends NoIdDynamicWidget<TextViewHolder> {

    public String text;
    /**
     * Last holder made by createViewHolder; null before the first one.
     */
    private TextViewHolder holder;

    public TextWidget(String txt) {
        this.text = txt;
    }


    @Override
    public int getViewLayoutId() {
        // The flag is read through the application context every time the layout id is requested.
        if (Application.App.getContext().getResources().getBoolean(R.bool.newhtmlview_enabled)) {
            return R.layout.widget_text;
        } else {
            return R.layout.widget_text_old;
        }
    }

    @Override
    public void map(Context ctx, MapperContext mapperContext, TextViewHolder textViewHolder) {
        super.map(ctx, mapperContext, textViewHolder);
        // Simple check if text contains html tag. If it does, we must
        // parse it and use Html.fromHtml() method
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            // Text with markup goes to AppUtils.linkifyTextViewEmails instead of being set
            // directly.
            AppUtils.linkifyTextViewEmails(textViewHolder.txtview, text);
        } else {
            textViewHolder.txtview.setText(text);
        }
    }



    @Override
    public TextViewHolder createViewHolder(View v) {
        TextViewHolder t = new TextViewHolder();
        t.txtview = (TextView) v.findViewById(R.id.txtParagraph);
        holder = t;
        return t;
    }


    /**
     * Dereferences holder, so createViewHolder must have run first. Unlike map, it always sets
     * plain text, even when the text holds markup.
     */
    public void setText(String text) {
        this.text = text;
        holder.txtview.setText(text);
    }


    /**
     * Holder with a single text line; no code in this class uses it.
     */
    public static class CaptionViewHolder extends ViewHolder {
        public TextView txtLine1;
    }

}
