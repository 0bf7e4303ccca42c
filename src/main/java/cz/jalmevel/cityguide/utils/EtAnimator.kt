/*
 * Wraps a drawable in a RotateDrawable and spins it with an ObjectAnimator on its level. Start and
 * stop drive the animation, and stop turns the icon back upright.
 */
package cz.jalmevel.cityguide.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.RotateDrawable

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable

// A refresh icon for a toolbar item that spins while something loads.
class EtAnimator(drawableRes: Int) {

    val refreshDrawable: RotateDrawable? = getETDrawable(appContext, drawableRes)?.let { d ->
        RotateDrawable().apply {
            drawable = d
            fromDegrees = 0f
            toDegrees = 360f
        }
    }

    private val animator = refreshDrawable?.let {
        // Level 0 to 10000 spans fromDegrees to toDegrees, so each 1000 ms cycle is one full turn,
        // repeated until cancelled.
        ObjectAnimator.ofInt(it, "level", 0, 10000).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
        }
    }

    fun startRefreshAnimation() {
        animator?.start()
    }

    fun stopRefreshAnimation() {
        animator?.cancel()
        // Cancel leaves the last level in place; resetting it to 0 returns the icon to 0 degrees.
        refreshDrawable?.level = 0
    }
}
