package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

// Receiver forms of the helpers in Resources.kt (a file of their own: the same JVM signatures)

fun Context.getETColor(colorRes: Int, alpha: Float? = null): Int = getETColor(this, colorRes, alpha)

fun Context.getThemeColor(attr: Int): Int = getThemeColor(this, attr)

fun Context.getETDrawable(drawableRes: Int, tint: Int? = null): Drawable? = getETDrawable(this, drawableRes, tint)

fun Context.getETBitmap(drawableRes: Int, tint: Int? = null): Bitmap = getETBitmap(this, drawableRes, tint)

fun Int.getDp(): Int = getDp(this)
fun Float.getDp(): Float = getDp(this)
fun Float.getSp(): Float = getSp(this)
