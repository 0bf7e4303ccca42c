/*
 * Title text that takes the normal TextWidget mapping and then sets blue color, 18sp size and bold
 * on the same view.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.Dimension;
import androidx.core.content.ContextCompat;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.TextViewHolder;

public class TitleTextWidget extends TextWidget {

    public TitleTextWidget(String text) {
        super(text);
    }

    @Override
    public void map(Context ctx, MapperContext mapperContext, TextViewHolder textViewHolder) {
        super.map(ctx, mapperContext, textViewHolder);
        // Runs after super.map so it overrides the layout's styling. TextWidget.setText changes
        // only the text, so this style stays.
        textViewHolder.txtview.setTextColor(ContextCompat.getColor(ctx,R.color.blue));
        textViewHolder.txtview.setTextSize(Dimension.SP,18);
        textViewHolder.txtview.setTypeface(null, Typeface.BOLD);
    }

}
