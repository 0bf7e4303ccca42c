/*
 * Draws a black direction arrow onto a mutable copy of a pin bitmap, leaving the original
 * unchanged.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

object Bitmaps {

    // The pin with an arrow on its rim pointing at angle degrees (0 = right, clockwise), e.g. a bus's direction.
    fun mergePinDirection(pin: Bitmap, angle: Float): Bitmap? {
        // copy returns null when it fails, and the caller then gets null.
        val result = pin.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val cx = result.width / 2f
        val cy = result.height / 2f
        // For a 40×60 pin, the centre is (20,30) and r is 20. The arrow's tip is at (40,30) and
        // its base runs from (32,25) to (32,35).
        val r = minOf(cx, cy)
        val arrow = Path().apply {
            moveTo(cx + r, cy)
            lineTo(cx + r * 0.6f, cy - r * 0.25f)
            lineTo(cx + r * 0.6f, cy + r * 0.25f)
            close()
        }
        Canvas(result).apply {
            // The canvas is rotated before drawing, so the right-pointing triangle turns about the
            // centre, with positive angles turning clockwise on screen.
            rotate(angle, cx, cy)
            drawPath(arrow, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK })
        }
        return result
    }
}
