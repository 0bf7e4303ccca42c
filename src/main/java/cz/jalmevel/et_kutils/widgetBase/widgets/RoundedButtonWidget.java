/*
 * A button row with rounded corners. Its look is stored in fields and applied in bind, and the
 * click moves from the row to the inner MaterialButton. The widget keeps the last button it bound
 * and tags that button with itself, so buttonEnable can update the screen at once. The tag check
 * stops it from changing a button that has since been rebound to another widget. The enabled state
 * lives in enable and is applied again at the end of every bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import cz.jalmevel.et_kutils.R;

/** A button with rounded ends, filled and/or outlined; a disabled one is faded and takes no clicks. */
public class RoundedButtonWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private String text;
    private Integer fillColor;
    private Integer textColor;
    private Integer textColorRes;
    private Integer strokeColor;
    /**
     * Zero by default, which draws no outline.
     */
    private int strokeWidthPx;
    /**
     * WRAP_CONTENT by default, and both sizes are applied on every bind.
     */
    private int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int widthPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Converted to an int when applied, so the fraction is dropped: 12.7 becomes 12.
     */
    private float roundRadiusPx;
    private int typeface = Typeface.NORMAL;
    private boolean enable = true;
    /**
     * The last view this widget bound; it may be off screen or in use by another widget, which is
     * why the tag is checked.
     */
    private MaterialButton button;

    public RoundedButtonWidget() {
        this("");
    }

    public RoundedButtonWidget(String idString) {
        super(idString.hashCode(), idString);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.etkutils_widget_rounded_button;
    }

    @Override
    public void bindDefault(DynamicViewHolder holder) {
        super.bindDefault(holder);
        // The row takes no clicks; bind gives the click to the button instead, so only one view
        // reacts.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
    }

    @Override
    public void bind(DynamicViewHolder holder) {
        button = holder.itemView.findViewById(R.id.etkRoundedButton);
        // Marks which widget owns this button now; buttonEnable compares against it.
        button.setTag(R.id.etkRoundedButton, this);
        button.setText(text);
        // Keeps the current face's family and sets only its style; for example, Typeface.BOLD
        // gives a bold version of the same family.
        button.setTypeface(Typeface.create(button.getTypeface(), typeface));
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        lp.height = heightPx;
        lp.width = widthPx;
        // The params are assigned again so the new size is laid out.
        button.setLayoutParams(lp);
        button.setCornerRadius((int) roundRadiusPx);
        if (fillColor != null) button.setBackgroundTintList(ColorStateList.valueOf(fillColor));
        // A colour resource takes precedence over a raw colour: when both are set, textColorRes is
        // resolved and used.
        Integer color = textColorRes != null ? Integer.valueOf(ContextCompat.getColor(button.getContext(), textColorRes)) : textColor;
        if (color != null) button.setTextColor(color);
        button.setStrokeWidth(strokeWidthPx);
        if (strokeColor != null) button.setStrokeColor(ColorStateList.valueOf(strokeColor));
        button.setContentDescription(getAccessibilityContentDescription());
        // The Kotlin function is wrapped as a View.OnClickListener and looked up again through the
        // getter at click time.
        button.setOnClickListener(getOnClickListener() == null ? null : v -> getOnClickListener().invoke(v));
        // Runs last, so the enabled look is applied on top of everything else; the tag set above
        // makes the check in buttonEnable pass.
        buttonEnable(enable);
    }

    /** Enables or disables the button, also on screen when it is shown. */
    public void buttonEnable(Boolean enable) {
        this.enable = enable;
        // Example: widget A binds the button, then widget B rebinds it; calling
        // A.buttonEnable(false) now only stores the flag, because the tag points at B.
        if (button != null && button.getTag(R.id.etkRoundedButton) == this) {
            button.setEnabled(enable);
            // A disabled button is shown at half opacity.
            button.setAlpha(enable ? 1f : 0.5f);
        }
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Integer getFillColor() { return fillColor; }
    public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    public Integer getTextColor() { return textColor; }
    public void setTextColor(Integer textColor) { this.textColor = textColor; }
    public Integer getTextColorRes() { return textColorRes; }
    public void setTextColorRes(Integer textColorRes) { this.textColorRes = textColorRes; }
    public Integer getStrokeColor() { return strokeColor; }
    public void setStrokeColor(Integer strokeColor) { this.strokeColor = strokeColor; }
    public int getStrokeWidthPx() { return strokeWidthPx; }
    public void setStrokeWidthPx(int strokeWidthPx) { this.strokeWidthPx = strokeWidthPx; }
    public int getHeightPx() { return heightPx; }
    public void setHeightPx(int heightPx) { this.heightPx = heightPx; }
    public int getWidthPx() { return widthPx; }
    public void setWidthPx(int widthPx) { this.widthPx = widthPx; }
    public float getRoundRadiusPx() { return roundRadiusPx; }
    public void setRoundRadiusPx(float roundRadiusPx) { this.roundRadiusPx = roundRadiusPx; }
    public boolean isEnable() { return enable; }
    public int getTypeface() { return typeface; }
    public void setTypeface(int typeface) { this.typeface = typeface; }
    public boolean getEnable() { return enable; }
    /**
     * Only stores the flag; the button shows it on the next bind, whereas buttonEnable also
     * updates a button that is showing.
     */
    public void setEnable(boolean enable) { this.enable = enable; }
}
