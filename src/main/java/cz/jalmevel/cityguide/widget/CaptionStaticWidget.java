/*
 * A static row with a left and a right text, applied in redraw from fields that are saved to and
 * restored from the bundle. Unlike CaptionWidget, it shows the texts as plain text and does not
 * change the views' visibility when a text is empty.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.widget.TextView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.statics.StaticWidget;

public class CaptionStaticWidget extends StaticWidget {

    public String textLeft, textRight;

    public CaptionStaticWidget()
    {
    }
    public CaptionStaticWidget(String textLeft, String textRight) {
        super();
        this.textLeft = textLeft;
        this.textRight = textRight;
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.widget_caption;
    }

    @Override
	public void redraw() {
		super.redraw();

        // Both views are looked up again on every redraw rather than cached.
        TextView txtL = (TextView)view.findViewById(R.id.txtLeft);
        TextView txtR = (TextView)view.findViewById(R.id.txtRight);
        txtL.setText(textLeft);
        txtR.setText(textRight);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

		bundle.putString("textLeft", textLeft);
        bundle.putString("textRight", textRight);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		// Keys missing from the bundle give null, which clears the text on the next redraw.
		textLeft = bundle.getString("textLeft");
        textRight = bundle.getString("textRight");
	}

}
