/*
 * A single callback with no arguments; the implementer decides what reloading means.
 */
package cz.jalmevel.cityguide.fragment

// Told to reload after a market-place rating was sent.
interface IMpRefreshDelegate {
    fun refresh()
}
