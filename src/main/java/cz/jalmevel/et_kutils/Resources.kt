package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

fun getETColor(context: Context, colorRes: Int, alpha: Float? = null): Int {
    val color = ContextCompat.getColor(context, colorRes)
    return alpha?.let { ColorUtils.setAlphaComponent(color, (it * 255).toInt()) } ?: color
}

fun etColor(colorRes: Int): Int = getETColor(appContext, colorRes)

fun getThemeColor(context: Context, attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

/** The drawable, tinted when [tint] is given (a mutated copy, so other users keep the original). */
fun getETDrawable(context: Context, drawableRes: Int, tint: Int? = null): Drawable? {
    val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return null
    tint ?: return drawable
    return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, tint) }
}

fun etDrawable(fragment: Fragment, drawableRes: Int, tint: Int? = null): Drawable? =
    fragment.context?.let { getETDrawable(it, drawableRes, tint) }

fun View.etDrawable(drawableRes: Int, tint: Int? = null): Drawable? = getETDrawable(context, drawableRes, tint)

fun getETBitmap(context: Context, drawableRes: Int, tint: Int? = null): Bitmap {
    val drawable = getETDrawable(context, drawableRes, tint)!!
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

internal val density get() = appContext.resources.displayMetrics.density
private val scaledDensity get() = appContext.resources.displayMetrics.scaledDensity

fun getDp(value: Int): Int = (value * density + 0.5f).toInt()
fun getDp(value: Float): Float = value * density

fun getSp(value: Float): Float = value * scaledDensity

