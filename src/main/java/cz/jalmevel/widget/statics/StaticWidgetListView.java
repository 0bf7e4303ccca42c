/*
 * Widget list with no behaviour beyond the shared vertical layout and adapter hooks.
 */
package cz.jalmevel.widget.statics;

import android.content.Context;
import android.util.AttributeSet;

public class StaticWidgetListView extends AbstractStaticWidgetListView {

	public StaticWidgetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
