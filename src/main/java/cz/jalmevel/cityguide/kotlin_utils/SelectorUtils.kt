/*
 * Builds state-dependent backgrounds for dashboard buttons from a bitmap and a press color. Both
 * drawables are rounded with the same radius, taken from the app's dimension resources.
 * dashboardButton puts a rounded solid-color shape for the pressed state and the rounded bitmap
 * for every other state into one StateListDrawable.
 */
package cz.jalmevel.cityguide.kotlin_utils

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import android.graphics.Bitmap
import cz.jalmevel.cityguide.Application
import cz.jalmevel.cityguide.R

class SelectorUtils {

    companion object {
        /**
         * @param color Color to set button pressed state to
         * @param bmp bitmap to set to button
         */
        @JvmStatic
        fun dashboardButton(color: Int, bmp: Bitmap): StateListDrawable {
            // getDimension returns the value already converted to pixels, as a float.
            val radius =
                    Application.App.getContext().resources.getDimension(R.dimen.dashboard_button_radius)

            val list = StateListDrawable()
            // When the state changes, the drawable being left fades out over 200 ms.
            list.setExitFadeDuration(200)

            list.addState(intArrayOf(android.R.attr.state_pressed), roundedColorShape(radius, color))

            // An empty state set matches any state, and StateListDrawable uses the first matching
            // entry. This entry must therefore come after the pressed one, or the press color
            // would never show.
            list.addState(intArrayOf(),
                    RoundedBitmapDrawableFactory.create(Application.App.getContext().resources, bmp)
                            .apply { cornerRadius = radius });

            return list;
        }

        private fun roundedColorShape(rad: Float, col: Int): GradientDrawable = GradientDrawable()
                .also {
                    it.cornerRadius = rad
                    it.setColor(col)
                }
    }

}
