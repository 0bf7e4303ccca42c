/*
 * Holder for the single TextView of a text row.
 */
package cz.jalmevel.widget.dynamics;

import android.widget.TextView;

public class TextViewHolder extends ViewHolder {

    public TextView txtview;
}
