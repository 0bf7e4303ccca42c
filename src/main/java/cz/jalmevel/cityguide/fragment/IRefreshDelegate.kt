/*
 * A single callback with no arguments, the same shape as IMpRefreshDelegate.
 */
package cz.jalmevel.cityguide.fragment

// Told to reload after a change made elsewhere (e.g. a rating sent from a dialog).
interface IRefreshDelegate {
    fun refresh()
}
