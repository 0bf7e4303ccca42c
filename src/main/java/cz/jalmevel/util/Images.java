/*
 * Bitmap helpers: a Picasso Transformation that rescales images from a pair of size limits,
 * decoders that read image files into Bitmaps and return null instead of throwing, and a JPEG
 * encoder that writes to a file or a stream. The transform defaults to the same 1024x768 limits
 * that maxSize turns into a single edge length.
 */
package cz.jalmevel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.squareup.picasso.Transformation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Images {

    private static final String TAG = "Images";

    private static final int MAX_PICASSO_WIDTH = 1024;
    private static final int MAX_PICASSO_HEIGHT = 768;

    /**
     * Landscape images get their width set to maxWidth and portrait or square ones their height
     * set to maxHeight, with the other side derived from the aspect ratio. Smaller images are
     * enlarged as well.
     */
    public static class BitmapTransform implements Transformation {

        int maxWidth = MAX_PICASSO_WIDTH;
        int maxHeight = MAX_PICASSO_HEIGHT;

        public BitmapTransform() {
        }

        public BitmapTransform(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = maxWidth;
            int targetHeight = maxHeight;

            // 2000x1000 with the defaults gives 1024 x (1024 * 0.5) = 1024x512; 1000x2000 gives
            // (768 * 0.5) x 768 = 384x768; a square 1000x1000 gives 768x768.
            if (source.getWidth() > source.getHeight()) {
                targetHeight = (int)(targetWidth * ((double) source.getHeight() / (double) source.getWidth()));
            } else {
                targetWidth = (int)(targetHeight * ((double) source.getWidth() / (double) source.getHeight()));
            }

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso expects a transformation that returns a new bitmap to recycle the source;
            // recycling when the source itself came back would destroy the result.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        /**
         * Picasso uses this key to tell transformed results apart in its cache, so transforms with
         * different limits give different keys, e.g. "1024x768".
         */
        @Override
        public String key() {
            return "" + maxWidth + "x" + maxHeight;
        }
    }


    /**
     * inScaled false decodes pixels at the file's own size with no density scaling. It rescales to
     * exactly width x height, ignoring aspect ratio, only when both are given and differ from the
     * decoded size. Any failure, including a null from decodeFile that then throws on getWidth, is
     * logged and yields null.
     */
    public static Bitmap decodeBitmap(Integer width, Integer height, String filename) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Log.d(TAG, "Decoding file : " + filename);
            Bitmap bitMapBig = BitmapFactory.decodeFile(filename, options);

            Log.d(TAG, "Size of loaded image: " + bitMapBig.getWidth() + "x" + bitMapBig.getHeight() + " D=" + bitMapBig.getDensity());

            if (width != null && height != null) {
                int tW = width;
                int tH = height;
                if (tW != bitMapBig.getWidth() || tH != bitMapBig.getHeight()) {
                    bitMapBig = Bitmap.createScaledBitmap(bitMapBig, width, height, true);
                }
            }

            Log.d(TAG, "Size of resized image: " + bitMapBig.getWidth() + "x" + bitMapBig.getHeight() + " D=" + bitMapBig.getDensity());
            return bitMapBig;
        } catch (Exception ex) {
            Log.w(TAG, "Error: " + ex.getMessage(), ex);
            return null;
        }
    }

    public static Bitmap decodeBitmap(String filename) {
        try {
            if (StringUtils.isEmpty(filename)) {
                return null;
            }
            return BitmapFactory.decodeFile(filename);
        } catch (Exception ex) {
            Log.w(TAG, "Error: " + ex.getMessage(), ex);
            return null;
        }
    }

    public static Bitmap decodeBitmap(File f) {

        if (f == null) {
            return null;
        }
        return decodeBitmap(f.getAbsolutePath());
    }

    /**
     * Opening f can throw before the delegate runs; that case is logged and returns false, while
     * the delegate closes the stream it receives.
     */
    public static boolean encodeBitmap(Bitmap bitmap, File f) {

        try {
            return encodeBitmap(bitmap, new BufferedOutputStream(new FileOutputStream(f)));
        } catch (Exception ex) {
            Log.e(TAG, "Cannot save bitmap", ex);
            return false;
        }
    }

    /**
     * Writes JPEG at quality 80 and always closes os. result only tells whether compress threw.
     */
    public static boolean encodeBitmap(Bitmap bitmap, OutputStream os) {

        boolean result = false;
        try {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            result = true;
        } catch (Exception ex) {
            Log.e(TAG, "Cannot save bitmap", ex);
        } finally {
            IOUtils.closeSilently(os);
        }
        return result;
    }

    public static int maxSize() {
        return maxSize(MAX_PICASSO_WIDTH, MAX_PICASSO_HEIGHT);
    }
    /**
     * Edge of a square with the same pixel count: 1024x768 = 786,432 pixels, whose square root is
     * about 886.8, rounded up to 887.
     */
    public static int maxSize(int w, int h) {
        return (int) Math.ceil(Math.sqrt(w * h));
    }
}
