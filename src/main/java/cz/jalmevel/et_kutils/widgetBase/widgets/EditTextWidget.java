/*
 * A text field row built on a TextInputLayout. bind copies the stored settings onto the recycled
 * views and attaches a watcher; the watcher writes each edit back into textValue and reports it
 * together with isValid. Other EditTextWidgets can reuse the same holder, so the watcher is also
 * kept in a view tag, which lets the next bind detach whichever watcher was left on the field.
 * textValue is the source for setText on every bind, which is why typed text survives scrolling.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import cz.jalmevel.et_kutils.R;
import kotlin.jvm.functions.Function1;

/**
 * A labelled text field. Each change is kept in textValue and told to the delegate with whether it
 * passes the validator; a required field must also not be blank.
 */
public class EditTextWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    /**
     * The latest text, updated by the watcher; null until it is set or edited.
     */
    private String textValue;
    private String hint;
    private boolean editable = true;
    private boolean clickable = true;
    private boolean required;
    private Integer imeOptionsEditText;
    private Integer inputTypeEditText;
    private Integer fillColor;
    private IEditTextDelegate textChangedDelegate;
    /**
     * An extra check that runs after the required check, on the text with null read as empty.
     */
    private Function1<String, Boolean> validator;
    private TextWatcher watcher;

    public EditTextWidget() {
        this("");
    }

    public EditTextWidget(String idString) {
        super(idString.hashCode(), idString);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.etkutils_widget_edit_text;
    }

    @Override
    public void bind(DynamicViewHolder holder) {
        TextInputLayout layout = holder.itemView.findViewById(R.id.etkTextInputLayout);
        EditText edit = holder.itemView.findViewById(R.id.etkEditText);
        // Both this widget's previous watcher and the one tagged on the view are removed, because
        // the tagged watcher may belong to another widget that used this holder before.
        if (watcher != null) edit.removeTextChangedListener(watcher);
        Object boundWatcher = edit.getTag(R.id.etkEditText);
        if (boundWatcher instanceof TextWatcher) edit.removeTextChangedListener((TextWatcher) boundWatcher);
        layout.setHint(hint);
        if (fillColor != null) layout.setBoxStrokeColor(fillColor);
        // setText runs while no watcher is attached, so restoring the text neither reports a
        // change to the delegate nor writes to textValue.
        edit.setText(textValue);
        edit.setEnabled(editable);
        // A field that is not editable is also not focusable, so it cannot take keyboard input.
        edit.setFocusable(editable);
        edit.setFocusableInTouchMode(editable);
        edit.setClickable(clickable);
        if (imeOptionsEditText != null) edit.setImeOptions(imeOptionsEditText);
        if (inputTypeEditText != null) edit.setInputType(inputTypeEditText);
        // A new watcher is made on each bind; the earlier ones were detached above, so an edit is
        // not reported twice.
        watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                textValue = s.toString();
                // The value stored just above is what isValid checks, so the delegate gets the
                // validity of exactly the text it receives.
                if (textChangedDelegate != null) textChangedDelegate.afterTextChanged(textValue, isValid());
            }
        };
        edit.addTextChangedListener(watcher);
        // The field's own view id is reused as the tag key, so the next bind can find this
        // watcher.
        edit.setTag(R.id.etkEditText, watcher);
    }

    /**
     * Examples: required with "  " gives false; not required with null text calls the validator
     * with ""; with no validator and not required, the result is always true.
     */
    public boolean isValid() {
        String value = textValue == null ? "" : textValue;
        // trim means that text made only of spaces counts as blank for a required field.
        if (required && value.trim().isEmpty()) return false;
        return validator == null || validator.invoke(value);
    }

    public String getTextValue() { return textValue; }
    public void setTextValue(String textValue) { this.textValue = textValue; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public boolean getRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public Integer getImeOptionsEditText() { return imeOptionsEditText; }
    public void setImeOptionsEditText(Integer imeOptionsEditText) { this.imeOptionsEditText = imeOptionsEditText; }
    public Integer getInputTypeEditText() { return inputTypeEditText; }
    public void setInputTypeEditText(Integer inputTypeEditText) { this.inputTypeEditText = inputTypeEditText; }
    public Integer getFillColor() { return fillColor; }
    public void setFillColor(Integer fillColor) { this.fillColor = fillColor; }
    public IEditTextDelegate getTextChangedDelegate() { return textChangedDelegate; }
    public void setTextChangedDelegate(IEditTextDelegate textChangedDelegate) { this.textChangedDelegate = textChangedDelegate; }
    public Function1<String, Boolean> getValidator() { return validator; }
    public void setValidator(Function1<String, Boolean> validator) { this.validator = validator; }
}
