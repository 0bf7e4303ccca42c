/*
 * Static widget that shows two texts: text2 as given in the right-hand view, and text in the
 * paragraph view, rendered as HTML when it looks like markup, with an optional size taken from a
 * dimension resource. The public fields are filled by the constructor or restored from the bundle
 * and are read again on every redraw.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.statics.StaticWidget;

public class DoubleTextStaticWidget extends StaticWidget {

    public String text;

    public String text2;

    /**
     * Dimension resource id; 0 or less keeps the size set in the layout.
     */
    public int textSizeDimenId;

    public DoubleTextStaticWidget() {
    }

    public DoubleTextStaticWidget(String text, String text2, int textSize) {
        this.text2 = text2;
        this.text = text;
        this.textSizeDimenId = textSize;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_text_double;
    }

    @Override
    public void redraw() {
        super.redraw();
        ((TextView)view.findViewById(R.id.txtRight)).setText(text2);
        TextView textView = (TextView)view.findViewById(R.id.txtParagraph);
        // HTML is used only when the text contains both '<' and '>': "a <b>b</b>" shows a bold b,
        // while "5 > 3" stays plain.
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">" )) {
            textView.setText(Html.fromHtml(text));
        }
        else {
            textView.setText(text);
        }
        if (textSizeDimenId > 0) {
            // getDimension returns pixels, so the size is applied with the PX unit.
            float fsize = getContext().getResources().getDimension(textSizeDimenId);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putString("text", text);
        b.putString("text2", text2);
        b.putInt("textSizeDimenId", textSizeDimenId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        text = b.getString("text");
        text2 = b.getString("text2");
        textSizeDimenId = b.getInt("textSizeDimenId");
    }
}
