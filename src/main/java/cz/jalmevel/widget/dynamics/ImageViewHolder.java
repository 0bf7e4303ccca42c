/*
 * A row holder with one ImageView reference for a widget to fill.
 */
package cz.jalmevel.widget.dynamics;

import android.widget.ImageView;

public class ImageViewHolder extends ViewHolder {

    public ImageView imageView;
}
