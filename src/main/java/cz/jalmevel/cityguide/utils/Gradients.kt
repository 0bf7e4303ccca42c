/*
 * Builds a diagonal gradient, top-left to bottom-right, from the colour to a version darkened by
 * 30, with 12 dp corners.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.drawable.GradientDrawable

import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.dp

// A card's background: the colour running into a darker shade, with rounded corners.
fun createGradientFromBaseColor(color: Int) =
    GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(color, ColorsUtils.darken(color, 30))).apply {
        cornerRadius = 12f.dp
    }
