/*
 * The base for list rows. A subclass names a layout and fills it in bind, while bindDefault
 * applies the settings that all rows share. The adapter uses viewLayoutId as the view type, the
 * class plus id or idString to match rows across updates, and getHash to decide whether to rebind.
 * Because views are recycled, bindDefault sets every shared property on each call, using Defaults
 * for values that are not set, so values from an earlier row do not carry over.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.view.ViewGroup
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.Defaults

/**
 * One row of a widget list: its layout, how it binds, and the look every row shares (padding,
 * background, click, accessibility). The adapter calls [bindDefault], then [bind].
 */
abstract class MyDynamicWidget<H : MyDynamicWidget.DynamicViewHolder>(val id: Long, val idString: String) {

    open class DynamicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view's height from before a weighted row stretched it; it is kept per holder so that
         * a later row without weight can restore it.
         */
        internal var defaultHeight: Int? = null
        var swipeable = false
            /**
             * Renamed for the JVM so it does not clash with the explicit setSwipeable below, which
             * Java callers use.
             */
            @JvmName("setSwipeableValue") set

        fun setSwipeable(swipeable: Boolean) {
            this.swipeable = swipeable
        }
    }

    abstract val viewLayoutId: Int

    /**
     * The listener that bindDefault and the widgets install; the View.OnClickListener overload
     * below converts into this form.
     */
    var onClickListener: ((View) -> Unit)? = null
    var swipeable = false
    var importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    var bgColor: Int? = null
    var bgColorRes: Int? = null
    var paddingLeftPx: Int? = null
        /**
         * Renamed for the JVM, as with swipeable, so these setters do not clash with the explicit
         * setPadding methods below.
         */
        @JvmName("setPaddingLeftPxValue") set
    var paddingTopPx: Int? = null
        @JvmName("setPaddingTopPxValue") set
    var paddingRightPx: Int? = null
        @JvmName("setPaddingRightPxValue") set
    var paddingBottomPx: Int? = null
        @JvmName("setPaddingBottomPxValue") set
    var accessibilityContentDescription: String? = null
    var accessibilityClickText: String? = null
    var accessibilityIsHeader = false

    /** When set, the row fills the list's height (e.g. an empty-state row). */
    open var weight: Int? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        // A bound reference to the listener's onClick; null clears the click.
        onClickListener = listener?.let { it::onClick }
    }

    fun setPaddingLeftPx(px: Int?) { paddingLeftPx = px }
    fun setPaddingTopPx(px: Int?) { paddingTopPx = px }
    fun setPaddingRightPx(px: Int?) { paddingRightPx = px }
    fun setPaddingBottomPx(px: Int?) { paddingBottomPx = px }

    /** What the diff update compares: rows with the same hash are not rebound. */
    open fun getHash(): String = toString()

    /**
     * The cast is unchecked, so a subclass with its own holder type has to override this, or its
     * bind gets a plain DynamicViewHolder and the cast fails at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): H = DynamicViewHolder(itemView) as H

    abstract fun bind(holder: H)

    open fun bindDefault(holder: H) {
        val v = holder.itemView
        // Copied to the holder so the value can be reached from the holder alone.
        holder.swipeable = swipeable
        v.importantForAccessibility = importantForAccessibility
        // Precedence is bgColor, then bgColorRes resolved with the view's context, then
        // Defaults.backgroundColor; for example, with both bgColor and bgColorRes set, bgColor
        // wins.
        v.setBackgroundColor(bgColor ?: bgColorRes?.let { androidx.core.content.ContextCompat.getColor(v.context, it) } ?: Defaults.backgroundColor)
        // Each side falls back on its own; for example, setting only paddingTopPx keeps the
        // default left, right and bottom padding.
        v.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight,
            paddingBottomPx ?: Defaults.paddingBottom
        )
        // Set even when null, which clears a description left by a previous row.
        v.contentDescription = accessibilityContentDescription
        val click = onClickListener
        v.setOnClickListener(click)
        // Setting a listener can make a view clickable even when the listener is null, so
        // clickable is set to match whether a listener exists.
        v.isClickable = click != null
        // With no click text the delegate is null, which removes any delegate a previous row left;
        // with text, the click action is announced with that label.
        ViewCompat.setAccessibilityDelegate(v, accessibilityClickText?.let { text ->
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, text))
                }
            }
        })
        // Set to true or false every time, so a recycled heading view loses the heading role when
        // a non-heading row reuses it.
        ViewCompat.setAccessibilityHeading(v, accessibilityIsHeader)
        val lp = v.layoutParams
        // A weighted row stretches to the parent's height, and the original height is saved only
        // once. For example, a wrap_content view (-2) bound as weighted and later reused without
        // weight gets -2 back.
        if (weight != null) {
            if (holder.defaultHeight == null) holder.defaultHeight = lp?.height
            lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else holder.defaultHeight?.let { lp?.height = it }
    }
}
