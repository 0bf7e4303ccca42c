/*
 * Describes one image row of a recycling widget list. It names its layout and builds a holder
 * around the row's ImageView. Each time it is mapped, it loads the image with Picasso and makes a
 * tap on the image start the stored intent.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.jalmevel.utils.R;

/**
 * A full-width image row loaded from a URI; a tap starts the given intent.
 */
public class ImageWidget extends DynamicWidget<ImageViewHolder> implements View.OnClickListener {

    public final String imageUri;

    public final Intent intent;

    public ImageWidget(long id, String imageUri, Intent intent) {
        super(id);
        this.imageUri = imageUri;
        this.intent = intent;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_image;
    }

    @Override
    public ImageViewHolder createViewHolder(View view) {
        ImageViewHolder holder = new ImageViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        return holder;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ImageViewHolder holder) {
        super.map(context, mapperContext, holder);
        // Picasso loads the image asynchronously; if the load fails, the error placeholder is
        // shown instead.
        Picasso.with(context).load(imageUri).error(R.drawable.placeholder_error).into(holder.imageView);
        // The listener is set on every mapping because holders are reused. Since the widget itself
        // is the listener, a reused row starts the intent of the widget it was last mapped for.
        holder.imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(intent);
    }
}
