/*
 * Static text field inside a material TextInputLayout, with hint and error set on the layout
 * rather than on the EditText, using the multiline layout when lines is above 1. redraw looks up
 * both views and pushes text and hint into them; getValue, setValue and setError work on those
 * views directly, so each of them needs a redraw to have run first. Saving reads the current text
 * and hint back from the views, and restoring only fills the fields, which the next redraw
 * applies.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import android.widget.EditText;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.statics.StaticWidget;

public class EditCompatStaticWidget extends StaticWidget {

    /**
     * Null until the first redraw.
     */
    EditText edit;

    TextInputLayout editLayout;

    /**
     * Only saved and restored here, for the caller's own use.
     */
    public int id;

    public String hint;

    public String text;

    /**
     * Only chooses the layout: 1 gives the single-line one, 3 the multiline one.
     */
    public int lines;

    public EditCompatStaticWidget() {
    }

    public EditCompatStaticWidget(int id, String text, String hint, int lines) {
        this.id = id;
        this.text = text;
        this.hint = hint;
        this.lines = lines;
    }

    @Override
    public int getViewLayoutId() {
        return (lines > 1) ? R.layout.widget_editcompat_multiline : R.layout.widget_editcompat;
    }

    @Override
    public void redraw() {
        super.redraw();
        edit = (EditText)view.findViewById(R.id.editValue);
        editLayout = (TextInputLayout)view.findViewById(R.id.editLayout);
        edit.setText(text);
        editLayout.setHint(hint);
    }

    public void setError(String error) {
        editLayout.setError(error);
    }

    public String getValue() {
        return edit.getText().toString();
    }

    public void setValue(String value) {
        edit.setText(value);
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putInt("id", id);
        // Saves what the user typed rather than the constructor text, so a restore followed by
        // redraw shows that input again.
        b.putString("text", edit.getText().toString());
        // Stores null if the hint was null.
        b.putString("hint", editLayout.getHint() != null ? editLayout.getHint().toString() : null);
        b.putInt("lines", lines);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        // Bundle.getInt returns 0 when the key is missing.
        id = b.getInt("id");
        text = b.getString("text");
        hint = b.getString("hint");
        lines = b.getInt("lines");
    }
}
