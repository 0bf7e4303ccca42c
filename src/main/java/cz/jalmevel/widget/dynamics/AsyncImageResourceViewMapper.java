/*
 * Follows the same flow as AsyncImageFileViewMapper, but the source is a drawable resource. On a
 * cache miss, BitmapFactory decodes imageResourceId from the context's resources on a background
 * AsyncTask. The result is cached by widget id and shown only while the holder still carries this
 * id.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import androidx.collection.LruCache;
import android.view.View;
import android.widget.ImageView;

import cz.jalmevel.util.AsyncTasks;

@Deprecated
public abstract class AsyncImageResourceViewMapper
        extends DynamicWidget<ImageViewHolder> {

    public final int imageResourceId;

    public AsyncImageResourceViewMapper(long id, int imageResourceId) {
        super(id);
        this.imageResourceId = imageResourceId;
    }

    @Override
    public void map(final Context context, final MapperContext mapperContext, final ImageViewHolder holder) {
        // Hiding first keeps a recycled holder from showing the previous item's image while
        // decoding runs.
        if (holder.id != id) {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        super.map(context, mapperContext, holder);

        Bitmap bmp = null;
        // The cache is optional; without this parameter every map call decodes the resource again.
        final LruCache<Long, Bitmap> bitmapCache = (LruCache<Long, Bitmap>) mapperContext.getParameter(MapperContext.PARAM_BITMAP_CACHE);

        if (bitmapCache != null) {
            bmp = bitmapCache.get(id);
        }

        if (bmp != null) {
            showThumbnail(holder.imageView, bmp);
        } else {
            final Context finalContext = context;
            AsyncTask<Object, Void, Bitmap> asyncTask = new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    // Shadows the field with the value passed to executeAsyncTask, which is the
                    // same id boxed as an Integer.
                    Integer imageResourceId = (Integer) params[0];
                    return BitmapFactory.decodeResource(finalContext.getResources(),
                            imageResourceId);
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    super.onPostExecute(bmp);
                    // LruCache rejects null values
                    if (bitmapCache != null && bmp != null) {
                        bitmapCache.put(id, bmp);
                    }
                    // decodeResource returns null when the resource cannot be decoded. Then
                    // nothing is cached, and a view hidden above stays hidden.
                    if (bmp != null && holder.id == id) {
                        showThumbnail(holder.imageView, bmp);
                    }
                }
            };
            AsyncTasks.executeAsyncTask(asyncTask, new Object[]{imageResourceId});
        }
    }

    protected void showThumbnail(ImageView imageView, Bitmap bmp) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bmp);
    }

}
