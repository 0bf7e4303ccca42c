/*
 * Two calls with no arguments; how loading looks is left to the implementer.
 */
package cz.jalmevel.et_kutils.widgetBase

/** A widget screen that can show and hide its loading state. */
interface IBaseWidgetFragment {
    fun showLoading()
    fun hideLoading()
}
