/*
 * The EditText's tag under its own id points to the widget last bound to it. One text listener is
 * attached on the first bind and reads that tag on every change, so after the view is reused,
 * edits reach the current widget's text and callback.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.widget.EditText

import androidx.core.view.ViewCompat
import androidx.core.widget.doAfterTextChanged

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

// A search field at the top of a listing; each change of the text is handed on.
class SearchWidget(val onTextChanged: (String) -> Unit, val color: Int) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-2L, "SearchWidget") {
    override val viewLayoutId = R.layout.widget_search
    var text = ""

    override fun getHash() = "SearchWidget"

    override fun bind(holder: DynamicViewHolder) {
        val edit = holder.itemView.findViewById<EditText>(R.id.searchEditText)
        val bound = edit.getTag(R.id.searchEditText)
        edit.setTag(R.id.searchEditText, this)
        // The tag is updated first, so when setText fires the listener it updates the widget now
        // bound. Unchanged text is not set again, so a plain rebind reports nothing.
        if (edit.text.toString() != text) edit.setText(text)
        ViewCompat.setBackgroundTintList(edit, ColorStateList.valueOf(color))
        if (bound == null) {
            edit.doAfterTextChanged {
                val widget = edit.getTag(R.id.searchEditText) as SearchWidget
                widget.text = it?.toString() ?: ""
                widget.onTextChanged(widget.text)
            }
        }
    }
}
