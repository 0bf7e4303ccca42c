/*
 * Maps a street container's kind code to its map colour and label string; getTypeByStr turns a raw
 * code into one of these.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Color

import cz.jalmevel.cityguide.R

// A street container's kind (MAP_CONTAINER value "sc p …", the codes the old generation's Dustbin reads) and its colour.
enum class ContainerType(val code: String, val color: Int, val labelId: Int) {
    SC("sc", Color.parseColor("#424242"), R.string.dustbin_sc),
    NK("nk", Color.parseColor("#795548"), R.string.dustbin_nk),
    P("p", Color.parseColor("#FBC02D"), R.string.dustbin_p),
    SB("sb", Color.parseColor("#1976D2"), R.string.dustbin_sb),
    U("u", Color.parseColor("#6D4C41"), R.string.dustbin_u),
    K("ko", Color.parseColor("#F57C00"), R.string.dustbin_k),
    UNKNOWN("", Color.GRAY, R.string.dustbin_unknown);

    companion object {
        /**
         * Matching ignores case and surrounding spaces, so " KO " gives K. UNKNOWN is never
         * matched directly, so any other input falls back to it.
         */
        fun getTypeByStr(str: String) = values().firstOrNull { it.code.equals(str.trim(), true) && it != UNKNOWN } ?: UNKNOWN
    }
}
