package cz.jalmevel.cityguide

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import cz.jalmevel.et_kutils.appContext

// An icon named by URL: "assets://name" is the bundled assets/name.png, tinted when a tint is given.
class Icon(val url: String?, val tint: Int? = null) {
    val drawable: Drawable?
        get() = url?.takeIf { it.startsWith(ASSETS) }?.let { u ->
            try {
                appContext.assets.open(u.removePrefix(ASSETS) + ".png").use { BitmapDrawable.createFromStream(it, u) }
            } catch (e: Exception) {
                null
            }
        }?.mutate()?.apply { tint?.let { setTint(it) } }

    companion object {
        const val ASSETS = "assets://"
    }
}
