/*
 * Maps an image file into a holder's ImageView. The bitmap comes from an optional LruCache in the
 * mapper context, or is decoded on a background AsyncTask at the width and height stored there.
 * Results are cached by widget id and shown only if the holder still carries this widget's id, so
 * a recycled holder never shows a late result for an earlier item.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import androidx.collection.LruCache;
import android.view.View;
import android.widget.ImageView;

import cz.jalmevel.util.AsyncTasks;
import cz.jalmevel.util.Images;

@Deprecated
public abstract class AsyncImageFileViewMapper
        extends DynamicWidget<ImageViewHolder> {

    public final String imagePath;

    public AsyncImageFileViewMapper(long id, String imagePath) {
        super(id);
        this.imagePath = imagePath;
    }

    @Override
    public void map(final Context context, final MapperContext mapperContext, final ImageViewHolder holder) {
        // A holder whose id differs from this widget's is hidden until this image is ready, so its
        // old bitmap is not seen meanwhile.
        if (holder.id != id) {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        super.map(context, mapperContext, holder);

        Bitmap bmp = null;
        final LruCache<Long, Bitmap> bitmapCache = (LruCache<Long, Bitmap>) mapperContext.getParameter(MapperContext.PARAM_BITMAP_CACHE);
        if (bitmapCache != null) {
            bmp = bitmapCache.get(id);
        }
        if (bmp != null) {
            showThumbnail(holder.imageView, bmp);
        } else {
            AsyncTask<Object, Void, Bitmap> asyncTask = new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    // The width and height parameters must be Integer values, or these casts fail
                    // on the background thread.
                    Integer width = (Integer) params[0];
                    Integer height = (Integer) params[1];
                    String path = (String) params[2];
                    return Images.decodeBitmap(width, height, path);
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    super.onPostExecute(bmp);
                    // LruCache rejects null values
                    if (bitmapCache != null && bmp != null) {
                        bitmapCache.put(id, bmp);
                    }
                    // Runs on the UI thread. The id check drops a result whose holder was rebound
                    // meanwhile, though the bitmap is still cached above.
                    if (bmp != null && holder.id == id) {
                        showThumbnail(holder.imageView, bmp);
                    }
                }
            };
            AsyncTasks.executeAsyncTask(asyncTask,
                    new Object[]{mapperContext.getParameter(MapperContext.PARAM_IMAGE_WIDTH),
                            mapperContext.getParameter(MapperContext.PARAM_IMAGE_HEIGHT),
                            imagePath});

        }
    }

    protected void showThumbnail(ImageView imageView, Bitmap bmp) {
        // Makes the view visible again, since map may have hidden it.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bmp);
    }

}
