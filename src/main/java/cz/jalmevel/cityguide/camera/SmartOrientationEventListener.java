/*
 * Turns the sensor's device angle into one of four orientation codes. It reads the display
 * rotation on each callback, so the same angle maps to a different code when the display is
 * rotated. When the code changes, the changeRotation hook gets the new and old values, and
 * subclasses can override it. getRotation and getPhotoFixRotation turn a code into degrees.
 */
package cz.jalmevel.cityguide.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class SmartOrientationEventListener extends OrientationEventListener {
    /**
     * Starts as ORIENTATION_UNKNOWN (-1), so the first reading that sets a code fires
     * changeRotation with -1 as the old value. It is protected so subclasses can read it.
     */
    protected int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    private Context context;
    //the values of mOrientation
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
    private static final String TAG = SmartOrientationEventListener.class.getSimpleName();

    public SmartOrientationEventListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.context = context;
    }

    public SmartOrientationEventListener(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int oldOrientation = mOrientation;
        Display defaultDisplay = ((WindowManager) context.getSystemService
                (Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay.getOrientation() == 0) {  // display in its default rotation

            // With the display unrotated, [225, 315) is PORTRAIT_INVERTED, [135, 225) is
            // LANDSCAPE_INVERTED, (45, 135) is PORTRAIT_NORMAL, and anything below 45 or from 315
            // up is LANDSCAPE_NORMAL. An angle of exactly 45 matches no inner branch, so the
            // previous code stays.
            if (orientation < 360 - 45 && orientation >= 0 + 45) {

                if (orientation < 360 - 45 && orientation >= 180 + 45) {
                    if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                        mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                    }
                } else if (orientation < 180 + 45 && orientation >= 90 + 45) {
                    if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                        mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                    }
                } else if (orientation < 90 + 45 && orientation > 0 + 45) {
                    if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                        mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                    }
                }
            } else {
                // ORIENTATION_UNKNOWN (-1), which OrientationEventListener passes when the device
                // is close to flat, is below 45 and also lands here.
                if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                    mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                }
            }
        } else {  // display rotated away from its default rotation

            // With the display rotated, the ranges stay the same but the codes shift: [225, 315)
            // is LANDSCAPE_NORMAL, [135, 225) is PORTRAIT_INVERTED, (45, 135) is
            // LANDSCAPE_INVERTED, and the rest, -1 included, is PORTRAIT_NORMAL. Any non-zero
            // display rotation value takes this branch.
            if (orientation < 360 - 45 && orientation >= 0 + 45) {

                if (orientation < 360 - 45 && orientation >= 180 + 45) {
                    if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                        mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                    }
                } else if (orientation < 180 + 45 && orientation >= 90 + 45) {
                    if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                        mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                    }
                } else if (orientation < 90 + 45 && orientation > 0 + 45) {
                    if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                        mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                    }
                }
            } else {
                if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                    mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                }
            }

        }
        // The hook runs only on an actual change, so a series of readings inside one range calls
        // it once.
        if (oldOrientation != mOrientation) {
            changeRotation(mOrientation, oldOrientation);
        }
    }

    public int getOrientation() {
        return mOrientation;
    }


    /**
     * As to the current orientation, this refers like the actual rotation of the picture according to the saved photo file
     */
    public int getRotation(int orientation) {
        int rotation = 0;
        // Expects one of the four codes, not an angle. Any other value, -1 included, is logged and
        // gives 0.
        switch (orientation) {
            case ORIENTATION_LANDSCAPE_NORMAL:
                rotation = 0;
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                rotation = 90;
                break;
            case ORIENTATION_PORTRAIT_NORMAL:
                rotation = 270;
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                rotation = 180;
                break;
            default:
                Log.i(TAG, "Undefined orientation " + orientation);
        }
        return rotation;
    }

    public int getPhotoFixRotation(int orientation) {
        int rotation = 0;
        // The same mapping with the two portrait entries swapped, so each result is (360 -
        // getRotation(code)) % 360. For example, PORTRAIT_NORMAL gives 270 there and 90 here.
        switch (orientation) {
            case ORIENTATION_LANDSCAPE_NORMAL:
                rotation = 0;
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                rotation = 270;
                break;
            case ORIENTATION_PORTRAIT_NORMAL:
                rotation = 90;
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                rotation = 180;
                break;
            default:
                Log.i(TAG, "Undefined orientation " + orientation);
        }
        return rotation;
    }

    /**
     * Hook called whenever the detected orientation changes; does nothing by default.
     *
     * @param orientation    the new orientation
     * @param oldOrientation the previous orientation
     */
    public void changeRotation(int orientation, int oldOrientation) {
    }

}
