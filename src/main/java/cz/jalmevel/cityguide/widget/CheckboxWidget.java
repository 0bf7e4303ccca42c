/*
 * A static checkbox whose checked state lives in a field as well as in the view. The recorder
 * listener copies each change into the field before calling onCheckedChanged, which subclasses
 * override. Text and state are saved and restored through the bundle, and redraw pushes both back
 * into the view. onViewCreated must run before redraw or uncheckWithoutFireListener, because it
 * looks up the checkbox.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.statics.StaticWidget;

public class CheckboxWidget extends StaticWidget implements CompoundButton.OnCheckedChangeListener {
	
	protected String text;
    private boolean checked;
    private AppCompatCheckBox checkbox;
    /**
     * Keeps the field in sync even when a subclass's onCheckedChanged does not store the value.
     */
    private final CompoundButton.OnCheckedChangeListener recorder = (button, isChecked) -> {
        checked = isChecked;
        onCheckedChanged(button, isChecked);
    };

	public CheckboxWidget()
	{
	}
	public CheckboxWidget(String text, boolean checked) {
		super();
		this.text = text;
        this.checked = checked;
	}

	@Override
	public int getViewLayoutId()
	{
		return R.layout.widget_checkbox;
	}

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        checkbox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        checkbox.setText(text);
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(recorder);
    }

    /**
     * Detaches the listener while unchecking so onCheckedChanged is not called, then reattaches
     * recorder. The field is set directly because recorder does not run.
     */
    public void uncheckWithoutFireListener() {
        checked = false;
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(false);
        checkbox.setOnCheckedChangeListener(recorder);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Removing the listener stops the old view from changing the field after the widget's view
        // is gone.
        checkbox.setOnCheckedChangeListener(null);
    }

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void redraw() {
		super.redraw();
		
		// If the view's state differs from the field, setChecked fires recorder, which also calls
		// onCheckedChanged.
		checkbox.setChecked(checked);
		checkbox.setText(text);
	}
	
	public String getText() { return text; }

	@Override
	protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

		bundle.putString("text", text);
		bundle.putBoolean("checked", checked);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		
		text = bundle.getString("text");
		checked = bundle.getBoolean("checked");
	}

	
	
	
}
