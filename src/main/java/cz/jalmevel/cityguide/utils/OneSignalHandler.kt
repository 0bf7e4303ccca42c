/*
 * Keeps the category choices as one Long bit mask in its own preferences file, and mirrors every
 * change to the push service as a tag.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import com.onesignal.OneSignal
import cz.jalmevel.et_kutils.appContext
import org.json.JSONObject

// The push categories the user takes, one bit each (PushCategoryGroupNew.PushCategory.bitIndex); all on until
// changed. Kept in the preferences and sent to OneSignal as the "push_categories" tag.
object OneSignalHandler {

    private const val KEY = "push_categories"

    private val prefs get() = appContext.getSharedPreferences("onesignal_handler", Context.MODE_PRIVATE)

    /**
     * The default -1 has every bit set, so every category reads as checked until changed; e.g.
     * bitIndex 3 tests the value 8.
     */
    fun isNotifChecked(bitIndex: Int): Boolean = prefs.getLong(KEY, -1L) and (1L shl bitIndex) != 0L

    fun notifCheck(bitIndex: Int, checked: Boolean) {
        val old = prefs.getLong(KEY, -1L)
        // Setting ORs the bit in and clearing ANDs with its inverse, e.g. clearing bit 2 of -1
        // gives -5.
        val bits = if (checked) old or (1L shl bitIndex) else old and (1L shl bitIndex).inv()
        prefs.edit().putLong(KEY, bits).apply()
        OneSignal.sendTags(JSONObject().put(KEY, bits))
    }
}
