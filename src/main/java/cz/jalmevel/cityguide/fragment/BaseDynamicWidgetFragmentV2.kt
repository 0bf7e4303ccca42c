/*
 * Base screen whose content is a widget list held by w; subclasses override showData to fill it.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment

// A screen made of widgets in a list (w); pull-to-refresh shows the data again unless showPtrHandler is false.
open class BaseDynamicWidgetFragmentV2(val showPtrHandler: Boolean = true, val useWorkManager: Boolean = true) : BaseFragment(), IBaseWidgetFragment {

    /**
     * Its loadData only calls showData, so both the first load in onViewCreated and every refresh
     * end up in the subclass's showData.
     */
    open val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun loadData() {
            showData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = w.onCreateView(inflater, container)
        // A refresh hides the spinner before reloading; when showPtrHandler is false, no refresh
        // is wired at all.
        if (showPtrHandler) w.swipeToRefresh {
            w.hideLoading()
            w.loadData()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        w.loadData()
    }

    open fun showData() {}

    // An intent the activity received while this screen is shown (e.g. a payment's return).
    open fun onIntent(intent: Intent?) {}

    override fun showLoading() = w.showLoading()

    override fun hideLoading() = w.hideLoading()
}
