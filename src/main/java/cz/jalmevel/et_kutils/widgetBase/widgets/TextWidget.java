/*
 * A plain text row whose optional style fields are applied only when they are set; the unit for
 * textSize comes from typedValue.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import cz.jalmevel.et_kutils.R;

/** A text row. Java getters/setters, so callers can use both the property and the setter form. */
public class TextWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String text;
    private Float textSize;
    private int typedValue = TypedValue.COMPLEX_UNIT_PX;
    private int typeface = Typeface.NORMAL;
    private Integer textColor;
    private Integer gravity;
    private Float linespacingMultiplier;

    public TextWidget() {
        this("");
    }

    public TextWidget(String idString) {
        super(idString.hashCode(), idString);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.etkutils_widget_text;
    }

    @Override
    public void bind(DynamicViewHolder holder) {
        TextView tv = holder.itemView.findViewById(R.id.etkTextView);
        tv.setText(text);
        // Example: textSize 16 with typedValue COMPLEX_UNIT_SP gives 16sp; with the default unit
        // it gives 16 pixels.
        if (textSize != null) tv.setTextSize(typedValue, textSize);
        // Keeps the current face's family and sets only the style.
        tv.setTypeface(Typeface.create(tv.getTypeface(), typeface));
        if (textColor != null) tv.setTextColor(textColor);
        if (gravity != null) tv.setGravity(gravity);
        // Extra spacing is 0, so only the multiplier changes the line height: 1.5 makes lines one
        // and a half times as tall.
        if (linespacingMultiplier != null) tv.setLineSpacing(0f, linespacingMultiplier);
    }

    @Override
    public String getHash() {
        // Joins the listed fields with "|"; for example, text "Hi", size 14.0, Typeface.NORMAL and
        // no colour or gravity give "Hi|14.0|0|null|null".
        return text + "|" + textSize + "|" + typeface + "|" + textColor + "|" + gravity;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Float getTextSize() { return textSize; }
    public void setTextSize(Float textSize) { this.textSize = textSize; }
    /** The unit of textSize (TypedValue.COMPLEX_UNIT_*), pixels unless set. */
    public int getTypedValue() { return typedValue; }
    public void setTypedValue(int typedValue) { this.typedValue = typedValue; }
    public int getTypeface() { return typeface; }
    public void setTypeface(int typeface) { this.typeface = typeface; }
    public Integer getTextColor() { return textColor; }
    public void setTextColor(Integer textColor) { this.textColor = textColor; }
    public Integer getGravity() { return gravity; }
    public void setGravity(Integer gravity) { this.gravity = gravity; }
    public Float getLinespacingMultiplier() { return linespacingMultiplier; }
    public void setLinespacingMultiplier(Float linespacingMultiplier) { this.linespacingMultiplier = linespacingMultiplier; }
}
