/*
 * Two callbacks with no arguments, one for a good outcome and one for a bad one.
 */
package cz.jalmevel.cityguide.fragment

// The parent of the PIN dialogs: told whether the PIN was set or entered right.
interface ISecurity {
    fun success()
    fun failed()
}
