/*
 * Turns vector drawable resources into tinted images for map markers, view backgrounds and the
 * four compound-drawable slots of a TextView, and finds the Activity behind a view. Each path
 * creates the vector, wraps it and mutates it, then tints it with SRC_IN using a color looked up
 * through the application context. The view helpers catch any failure while building, log it to
 * Crashlytics and return false instead of throwing.
 */
package cz.jalmevel.cityguide.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;

public class VectorUtils {

    /**
     * Only the red ic_map_marker descriptor is cached; other icons are built on every call.
     */
    private static BitmapDescriptor cachedRedMarker;


    public static BitmapDescriptor getMarkerFromVectorRes(Context c, int res, int colorTint) {
        // The cache is read only for a red tint on ic_map_marker, and it is returned whatever
        // Context is passed.
        if (cachedRedMarker != null && colorTint == R.color.red) {
            if (res == R.drawable.ic_map_marker) {
                return cachedRedMarker;
            }
        }
        Drawable vector = VectorDrawableCompat.create(c.getResources(), res, c.getTheme());
        vector = DrawableCompat.wrap(vector);
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        vector = vector.mutate();
        // A tint of 0 or less skips tinting and keeps the vector's own colors.
        if (colorTint > 0) {
            DrawableCompat.setTintMode(vector, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(vector, ContextCompat.getColor(Application.App.getContext(), colorTint));
        }
        BitmapDescriptor descriptor = getMarkerIconFromDrawable(vector);
        // The first red ic_map_marker build fills the cache; every other resource and tint pair is
        // rebuilt on each call.
        if (colorTint == R.color.red) {
            if (res == R.drawable.ic_map_marker) {
                cachedRedMarker = descriptor;
            }
        }
        return descriptor;
    }

    private static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size, e.g. a 24 by 36 vector gives a 24 by 36
        // ARGB_8888 bitmap, and the drawable is drawn to its full bounds.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Walks base contexts through wrapper layers until it meets an Activity; a chain that ends
        // in a plain Context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean setBackground(View v, int drawableId, int color) {
        try {
            Context context = Application.App.getContext();
            Resources r = v.getResources();
            Drawable d = VectorDrawableCompat.create(r, drawableId, v.getContext().getTheme());
            d = DrawableCompat.wrap(d);
            d = d.mutate();
            DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(d, ContextCompat.getColor(context, color));
            // setBackground exists from API 16; older versions use the older setBackgroundDrawable
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(d);
            } else {
                v.setBackgroundDrawable(d);
            }
            return true;
        } catch(Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public static boolean setCompoundDrawablesWithIntrinsicBoundsRight(TextView view, int drawableRes, int colorTintRes) {
        // Slots are left, top, right, bottom, and 0 marks an empty slot, so only the right one is
        // set and the others are cleared.
        int[] drawables = new int[]{0, 0, drawableRes, 0};
        int[] colorTints = new int[]{0, 0, colorTintRes, 0};
        return setCompoundDrawablesWithIntrinsicBounds(view, drawables, colorTints);
    }

    public static boolean setCompoundDrawablesWithIntrinsicBoundsLeft(TextView view, int drawableRes, int colorTintRes) {
        int[] drawables = new int[]{drawableRes, 0, 0, 0};
        int[] colorTints = new int[]{colorTintRes, 0, 0, 0};
        return setCompoundDrawablesWithIntrinsicBounds(view, drawables, colorTints);
    }

    /**
     * Left, Top, Right, Bottom
     */
    public static boolean setCompoundDrawablesWithIntrinsicBounds(TextView view, int[] drawableRes, int[] colorTintRes) {
        // Always clears the slots whose resource is 0.
        return setCompoundDrawablesWithIntrinsicBounds(view, drawableRes, colorTintRes, true);
    }

    /**
     * Left, Top, Right, Bottom
     */
    public static boolean setCompoundDrawablesWithIntrinsicBounds(TextView view, int[] drawableRes, int[] colorTintRes, boolean clearOld) {
        // The size check sits outside the try, so wrong lengths throw instead of returning false.
        if (drawableRes.length != 4 || colorTintRes.length != 4) {
            throw new RuntimeException("Invalid size of arrays drawableRes and colorTints. lenght != 4");
        }
        try {
            Context context = Application.App.getContext();
            Drawable[] drawables = new Drawable[4];
            Drawable[] oldDrawables = view.getCompoundDrawables();
            for (int i = 0; i < 4; i++) {
                // A 0 resource either clears the slot or, with clearOld false, keeps the
                // TextView's current drawable there; its tint entry is ignored.
                if (drawableRes[i] == 0) {
                    if (clearOld) {
                        drawables[i] = null;
                    } else {
                        drawables[i] = oldDrawables[i];
                    }
                } else {
                    drawables[i] = VectorDrawableCompat.create(view.getResources(), drawableRes[i], view.getContext().getTheme());
                    drawables[i] = DrawableCompat.wrap(drawables[i]);
                    drawables[i] = drawables[i].mutate();
                    DrawableCompat.setTintMode(drawables[i], PorterDuff.Mode.SRC_IN);
                    // Each non-zero slot needs a valid color resource; a failed color lookup is
                    // caught below, and the call returns false before any drawable is set.
                    DrawableCompat.setTint(drawables[i], ContextCompat.getColor(context, colorTintRes[i]));
                }
            }
            view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            return true;
        } catch(Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }
}
