/*
 * Stores a photo as a .jpg file in the app's internal files directory and reads it back as a
 * Bitmap, either at full size or downsampled by a power of two to fit a size limit. Each method
 * finds the file through imageFile, so a name written by writeImage can be read by
 * readOriginalImage or readLimitedImage and removed by deleteImage. I/O failures while writing, or
 * while opening the file for reading, are rethrown as RuntimeException.
 */
package cz.jalmevel.cityguide.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Deprecated
public class CameraUtils {

    private static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * The file name used by imageFile(Context), stored on disk as defect_photo.jpg.
     */
    public static final String IMAGE_NAME = "defect_photo";

    public static File internalStorage(Context context) {
        return context.getFilesDir();
    }

    /**
     * @param dir  directory in which photo will be created
     * @param name name of the file format of the image will be .jpg
     * @return image file named after name with the .jpg extension
     */
    public static File imageFile(File dir, String name) {
        return new File(dir, name + ".jpg");
    }

    public static File imageFile(Context context) {
        return imageFile(internalStorage(context), IMAGE_NAME);
    }

    /**
     * The boolean result of delete is ignored, so a missing file causes no error.
     */
    public static void deleteImage(Context context, String name) {
        imageFile(internalStorage(context), name).delete();
    }

    /**
     * @param bitmap
     * @return path of the written file
     */
    public static String writeImage(Context context, String name, byte[] bitmap) {
        // Overwrites any existing file with the same name.
        File imgFileOriginal = imageFile(internalStorage(context), name);
        writeFile(imgFileOriginal, bitmap);
        return imgFileOriginal.getPath();
    }

    private static void writeFile(File file, byte[] source) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 4096);
            out.write(source);
            // This close flushes the buffer, so a write error reaches the catch. The close in
            // finally handles the failure path, and any exception it throws is ignored.
            out.close();
        } catch (IOException e) {
            Log.e("UTILS", "Cannot write file " + file);
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static Bitmap readOriginalImage(Context context, String name) {
        File imgFileOriginal = imageFile(internalStorage(context), name);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The options keep their defaults, so the image is decoded at full resolution. A
            // missing file becomes a RuntimeException.
            Bitmap bitmapOrig = decodeFile(imgFileOriginal, options);
            return bitmapOrig;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Bitmap readLimitedImage(Context context, String imageName, int maxSize) {
        File imgFileOriginal = imageFile(internalStorage(context), imageName);
        Log.i(TAG, "decoding limited image " + maxSize);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // first pass only reads the image bounds
            decodeFile(imgFileOriginal, options);

            int width = options.outWidth;
            int height = options.outHeight;
            Log.i(TAG, "Original photo size " + options.outWidth + "x" + options.outHeight);
            int factor = 1;
            // Halves both sides while both are still at least maxSize. Example: 4000x3000 with
            // maxSize 1024 becomes 2000x1500, then 1000x750; 1000 < 1024 stops the loop, giving
            // factor 4.
            while (width >= maxSize && height >= maxSize) {
                width /= 2;
                height /= 2;
                factor *= 2;
            }
            Log.i(TAG, "Original reduced photo size " + width + "x" + height + " Scaling factor=" + factor);
            // New options drop inJustDecodeBounds, so the second pass decodes the pixels, sampled
            // down by the power-of-two factor.
            options = new BitmapFactory.Options();
            options.inSampleSize = factor;
            Bitmap bitmapCorrectSize = decodeFile(imgFileOriginal, options);
            return bitmapCorrectSize;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the stream after decoding, whether or not decodeStream throws.
     */
    private static Bitmap decodeFile(File file, BitmapFactory.Options options) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

}
