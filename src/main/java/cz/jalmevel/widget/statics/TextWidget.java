/*
 * Shows a string in a TextView from the widget_text layout and optionally applies text and
 * background colors, with -1 meaning no color. Text and colors are written to and read back from
 * the widget's bundle, so a restored widget shows the same text and colors again.
 */
package cz.jalmevel.widget.statics;

import android.os.Bundle;
import android.widget.TextView;

import cz.jalmevel.utils.R;

/**
 * Simple text widget.
 */
public class TextWidget extends StaticWidget {
	public String text;
	
	// -1 means the color is not set
	private int textColor = -1;
	private int backgroundColor = -1;
	
	private TextView textView;
	
	/**
	 * The id argument is ignored. The no-argument constructor lets this widget be recreated on
	 * restore, with its text and colors.
	 */
	public TextWidget(long id, String text) {
		this.text = text;
	}

	public TextWidget() {
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("text", text);
		bundle.putInt("textColor", textColor);
		bundle.putInt("backgroundColor", backgroundColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		text = bundle.getString("text");
		// A missing key falls back to -1, so the color stays unset.
		textColor = bundle.getInt("textColor", -1);
		backgroundColor = bundle.getInt("backgroundColor", -1);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		// The adapter assigns the view before it calls this method.
		textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(text);
		
		// -1 is also the int value of opaque white, so that color is treated as unset.
		if (textColor != -1) {
			textView.setTextColor(textColor);
		}
		
		if (backgroundColor != -1) {
			textView.setBackgroundColor(backgroundColor);
		}
	}

	@Override
	public int getViewLayoutId() {
		return R.layout.widget_text;
	}

	public TextView getTextView() {
		return textView;
	}
	
	public int getTextColor() {
		return textColor;
	}

	/**
	 * Only stores the value; it is applied the next time onViewCreated runs.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
