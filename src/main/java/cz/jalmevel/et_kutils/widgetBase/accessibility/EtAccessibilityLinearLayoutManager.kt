/*
 * A LinearLayoutManager for widget lists, with a switch for vertical scrolling and with control
 * over whether accessibility services see a collection.
 */
package cz.jalmevel.et_kutils.widgetBase.accessibility

import android.content.Context
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose scrolling can be switched off; unless [isList], a screen reader is not told
 * it is a list (the rows are a page's parts, not list items).
 */
class EtAccessibilityLinearLayoutManager(context: Context, private val isList: Boolean = false) : LinearLayoutManager(context) {
    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Both must hold: the switch must be on and the base manager must also allow vertical
     * scrolling, so switching on can never make a horizontal list scroll vertically.
     */
    override fun canScrollVertically() = scrollEnabled && super.canScrollVertically()

    override fun onInitializeAccessibilityNodeInfo(recycler: RecyclerView.Recycler, state: RecyclerView.State, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(recycler, state, info)
        // Clearing the collection info after the base has filled it means no list role or item
        // count is announced.
        if (!isList) info.setCollectionInfo(null)
    }
}
