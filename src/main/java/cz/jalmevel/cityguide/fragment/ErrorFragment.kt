package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// Shown in place of a screen that cannot be made.
class ErrorFragment : BaseDynamicWidgetFragmentV2(false) {

    override fun showData() {
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(TextWidget().apply { text = getString(R.string.unavailable_content) })
        })
    }

    companion object {
        fun newInstance() = ErrorFragment()
    }
}
