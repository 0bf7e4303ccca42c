/*
 * A static widget that inflates whatever layout resource it was given and makes the whole inflated
 * view clickable, with this widget as listener. getView inflates only on the first call and
 * returns the same view afterwards. The layout id goes into the saved bundle.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.jalmevel.widget.statics.StaticWidget;

public class CustomStaticWidget extends StaticWidget implements View.OnClickListener {

	public int viewLayoutRes;
    /**
     * Caches the inflated view; null until the first getView.
     */
    protected View convertView = null;

	public CustomStaticWidget()
	{
	}
	public CustomStaticWidget(int viewLayoutRes) {
		super();
		this.viewLayoutRes = viewLayoutRes;
	}

	@Override
	public int getViewLayoutId()
	{
		return viewLayoutRes;
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

		bundle.putInt("viewLayoutRes", viewLayoutRes);
	}

	@Override
	public View getView(Context context, LayoutInflater mInflater) {
        if (convertView == null) {
            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            convertView = mInflater.inflate(this.getViewLayoutId(), null);
            // The listener is set only on first inflation; onClick is empty here and overridden by
            // subclasses.
            convertView.setOnClickListener(this);
        }
        return convertView;
	}

    @Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		viewLayoutRes = bundle.getInt("viewLayoutRes");
	}

	@Override
	public void onClick(View view) {

	}

}
