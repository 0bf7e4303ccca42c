/*
 * Static plain text field whose text, hint and input type are pushed into the EditText on each
 * redraw. Saving reads the current text and hint from the view, so typed input comes back after
 * restore and redraw.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.widget.EditText;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.statics.StaticWidget;

public class EditStaticWidget extends StaticWidget {

    EditText edit;

    public int id;

    public String hint;

    public String text;

    /**
     * Android InputType flags, applied on each redraw after the text is set.
     */
    public int inputType;

    public EditStaticWidget() {
    }

    public EditStaticWidget(int id, String text, String hint, int inputType) {
        this.id = id;
        this.text = text;
        this.hint = hint;
        this.inputType = inputType;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_edit;
    }

    @Override
    public void redraw() {
        super.redraw();
        edit = (EditText)view.findViewById(R.id.editValue);
        edit.setText(text);
        edit.setHint(hint);
        edit.setInputType(inputType);
    }

    /**
     * edit is assigned in redraw, so this needs a redraw to have run.
     */
    public String getValue() {
        return edit.getText().toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putInt("id", id);
        b.putInt("inputType", inputType);
        // Saves the typed text, not the constructor value, so the next redraw shows the user's
        // input.
        b.putString("text", edit.getText().toString());
        // getHint() is null when no hint was set.
        b.putString("hint", edit.getHint() == null ? null : edit.getHint().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        id = b.getInt("id");
        inputType = b.getInt("inputType");
        text = b.getString("text");
        hint = b.getString("hint");
    }
}
