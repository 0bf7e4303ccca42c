/*
 * Paragraph of text that may contain HTML markup, with an optional size from a dimension resource.
 * redraw renders the text as HTML when it holds both angle brackets and as plain text otherwise,
 * then applies the size. The text and the size id are kept in saved state.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.statics.StaticWidget;

public class TextStaticWidget extends StaticWidget {

    public String text;
    /**
     * Dimension resource id. 0 or less keeps the layout's default size.
     */
    public int textSizeDimenId;

    public TextStaticWidget() {

    }

    public TextStaticWidget(String txt) {
        this.text = txt;
    }

    public TextStaticWidget(String txt, int textSizeDimenId) {
        this.text = txt;
        this.textSizeDimenId = textSizeDimenId;
    }

    /**
     * Only stores the text; it appears after the next redraw.
     */
    public void setText(String text) {
        this.text = text;
    }


    @Override
    public int getViewLayoutId() {
        return R.layout.widget_text;
    }

    @Override
    public void redraw() {
        super.redraw();

        TextView t = (TextView)view.findViewById(R.id.txtParagraph);

        // Simple check if text contains html tag. If it does, we must
        // parse it and use Html.fromHtml() method
        if (StringUtils.isNotEmpty(text) && text.contains("<") && text.contains(">")) {
            // Any '<' together with any '>' selects HTML parsing, so plain text such as "a < b >
            // c" is parsed too.
            t.setText(Html.fromHtml(text));
        } else {
            t.setText(text);
        }
        // Set Text Size
        if (textSizeDimenId > 0) {
            // getDimension returns a pixel value already scaled for the display, which is why the
            // pixel unit is passed next.
            float textSize = getContext().getResources().getDimension(textSizeDimenId);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", text);
        outState.putInt("textSizeDimenId", textSizeDimenId);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the fields without redrawing.
        text = savedInstanceState.getString("text");
        textSizeDimenId = savedInstanceState.getInt("textSizeDimenId");
    }

}
