/*
 * Lets sizes be written as 16.dp or 14f.sp.
 */
package cz.jalmevel.et_kutils

// Property forms of getDp/getSp (a file of their own: their getters have the functions' JVM names)
val Int.dp: Int get() = getDp(this)
val Float.dp: Float get() = getDp(this)
val Float.sp: Float get() = getSp(this)
/**
 * Divides by density: with density 3, 48f gives 16f.
 */
val Float.pxToDp: Float get() = this / density
