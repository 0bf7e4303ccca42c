package cz.jalmevel.cityguide

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.et_kutils.appContext

// An icon named by URL: "assets://name" is the bundled assets/name.png, tinted when a tint is given,
// on a circle of backgroundColor when one is given, faded when its item was already opened.
class Icon(val url: String?, var tint: Int? = null, val backgroundColor: Int? = null, val state: IconStateType? = null) {
    val drawable: Drawable?
        get() = url?.takeIf { it.startsWith(ASSETS) }?.let { u ->
            try {
                appContext.assets.open(u.removePrefix(ASSETS) + ".png").use { BitmapDrawable.createFromStream(it, u) }
            } catch (e: Exception) {
                null
            }
        }?.mutate()?.apply { tint?.let { setTint(it) } }?.let { d ->
            if (state == IconStateType.OPENED) d.alpha = 128
            // The earlier mutate keeps the tint and the half alpha (128 of 255) from reaching
            // other drawables that share this bitmap's state. The circle is the bottom layer,
            // drawn under the icon.
            backgroundColor?.let { LayerDrawable(arrayOf(ShapeDrawable(OvalShape()).apply { paint.color = it }, d)) } ?: d
        }

    companion object {
        const val ASSETS = "assets://"
    }
}
