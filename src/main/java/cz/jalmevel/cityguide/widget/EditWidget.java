/*
 * Dynamic widget without an id that puts a fixed text and hint into an edit field each time it is
 * bound; the holder keeps the EditText found when the holder is created.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.NoIdDynamicWidget;
import cz.jalmevel.widget.dynamics.ViewHolder;

public class EditWidget extends NoIdDynamicWidget<EditWidget.EditTextHolder> {

    public final String text;

    public final String hint;

    public EditWidget(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_edit;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, EditTextHolder holder) {
        super.map(context, mapperContext, holder);
        // Runs on every bind and replaces the field's content with the constructor text.
        holder.editValue.setText(text);
        holder.editValue.setHint(hint);
    }

    public static class EditTextHolder extends ViewHolder {
        public EditText editValue;
    }

    @Override
    public EditTextHolder createViewHolder(View view) {
        EditTextHolder holder = new EditTextHolder();
        // Looked up once per holder, so map does not search the view again.
        holder.editValue = (EditText)view.findViewById(R.id.editValue);
        return holder;
    }
}
