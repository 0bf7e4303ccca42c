/*
 * Draws one push-notification category group as a list row: a title with an arrow, an optional
 * group-level switch, and a body with one switch per category. bind rebuilds the body from
 * pushCategoryGroup on every call. It sets each switch's starting state from OneSignalHandler and
 * sends user changes back through sendTag by bit index. setGroupSwitch keeps the group switch in
 * step with the category switches, and clicking the group switch pushes its state onto every
 * category switch.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.config.PushCategoryGroupNew
import cz.jalmevel.cityguide.utils.OneSignalHandler
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ExpandableNotificationWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_expandable_notification
    /**
     * Set this before bind. A null group gives a hidden title row, empty title text, no switches
     * and a collapsed body.
     */
    var pushCategoryGroup: PushCategoryGroupNew? = null
    var subscribed: Map<String, String>? = null
    /**
     * bind resets this from the group's expandable flag on every call, and the title click handler
     * flips it.
     */
    var expanded = false
    var isInflated = false

    /**
     * Select ALL checkbox if any other checkbox is checked
     */
    fun setGroupSwitch(holder: DynamicViewHolder) = with(holder.itemView) {
        var atLeastOneChecked = false
        // The range includes childCount itself. getChildAt then returns null, which fails the type
        // check, as do the separator Views, so only category switches are counted.
        for (i in 0..(findViewById<LinearLayout>(R.id.contentLinearLayout)?.childCount ?: 0)) {
            val child = findViewById<LinearLayout>(R.id.contentLinearLayout)?.getChildAt(i)
            if (child is SwitchCompat && child.isChecked) {
                atLeastOneChecked = true
            }
        }

        findViewById<SwitchCompat>(R.id.allSwitch).isChecked = atLeastOneChecked
    }

    /**
     * Passes the category's bit index and new state to OneSignalHandler.notifCheck.
     */
    fun sendTag(bitIndex: Int, isChecked: Boolean) {
        OneSignalHandler?.notifCheck(bitIndex, isChecked)
    }

    override fun bind(holder: DynamicViewHolder) = with(holder.itemView) {
        with(findViewById<LinearLayout>(R.id.titleLinearLayout)) {
            visible(pushCategoryGroup?.groupWithCheck == true)
        }

        // Example: expandable = false gives expanded = true, so the body starts open; expandable =
        // true, a null flag or no group gives false.
        expanded = pushCategoryGroup?.expandable == false

        findViewById<TextView>(R.id.titleTextView).apply {
            text = pushCategoryGroup?.groupName.orEmpty()
        }

        // Clearing the body first stops a rebind of a reused holder from adding a second set of
        // switches and separators.
        findViewById<LinearLayout>(R.id.contentLinearLayout)?.removeAllViews()
        pushCategoryGroup?.pushCategories?.forEach {
            it?.let { category ->
                SwitchCompat(context).apply {
                    // The checked state is set before the listener is attached below, so setting
                    // it sends no tag. Categories without a bitIndex start unchecked and never
                    // send one.
                    category.bitIndex?.let { bitInd ->
                        isChecked = OneSignalHandler.isNotifChecked(bitInd)
                    }
                    text = category.name

                    // Grouped categories get small, transparent rows sized to their content.
                    // Standalone ones get larger, white rows fixed at 60 dp.
                    if (pushCategoryGroup?.groupWithCheck == true) {
                        textSize = getDp(4F)
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        setPadding(getDp(16), 0, getDp(16), 0)
                        setBackgroundColor(appContext.getETColor(R.color.transparent))
                    } else {
                        setPadding(getDp(16), 0, getDp(16), 0)
                        textSize = getDp(6F)
                        height = getDp(60)
                        setBackgroundColor(appContext.getETColor(R.color.white))
                    }

                    elevation = getDp(3f)
                }.also {
                    findViewById<LinearLayout>(R.id.contentLinearLayout).addView(it)
                    it.setOnCheckedChangeListener { _, isChecked ->
                        category.bitIndex?.let { bitIndex ->
                            sendTag(bitIndex, isChecked)
                        }
                    }
                    // When a click listener runs, the switch has already toggled, so the group
                    // switch is recomputed from the new states.
                    it.setOnClickListener {
                        setGroupSwitch(holder)
                    }

                    val nextSeparatorView = View(context)
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(1)).apply {
                        // These body-level background and bottom-separator settings are applied
                        // again for every category with the same result, because groupWithCheck
                        // does not change inside the loop.
                        if (pushCategoryGroup?.groupWithCheck == true) {
                            setMargins(getDp(16), 0, getDp(16), 0)
                            findViewById<LinearLayout>(R.id.contentLinearLayout)
                                .setBackgroundColor(Color.parseColor("#fafafa"))
                            findViewById<View>(R.id.bottomSeparatorView).visible(true)
                        } else {
                            setMargins(0, 0, 0, 0)
                            findViewById<LinearLayout>(R.id.contentLinearLayout)
                                .setBackgroundColor(appContext.getETColor(R.color.transparent))
                            findViewById<View>(R.id.bottomSeparatorView).visible(false)
                        }

                        nextSeparatorView.layoutParams = this
                    }.also {
                        nextSeparatorView.setBackgroundColor(appContext.getETColor(R.color.separatorColor))
                    }

                    // Example: three grouped categories get two separators, with none after the
                    // last. Three standalone ones get three. The check uses equality, so a
                    // category equal to the last one also gets no separator.
                    if (pushCategoryGroup?.pushCategories?.last() != category || pushCategoryGroup?.groupWithCheck != true)
                        findViewById<LinearLayout>(R.id.contentLinearLayout).addView(
                            nextSeparatorView
                        )
                }
            }
        }

        // setChecked notifies listeners only when the state actually changes, so the listener
        // above sends a tag just for categories whose switch flips.
        findViewById<SwitchCompat>(R.id.allSwitch).setOnClickListener {
            for (i in 0..(findViewById<LinearLayout>(R.id.contentLinearLayout)?.childCount ?: 0)) {
                val child = findViewById<LinearLayout>(R.id.contentLinearLayout)?.getChildAt(i)
                (child as? SwitchCompat).also {
                    it?.isChecked = findViewById<SwitchCompat>(R.id.allSwitch).isChecked
                }
            }
        }

        // Brings the group switch in line with the starting states read from OneSignalHandler.
        setGroupSwitch(holder)

        // The starting state is applied by setting visibility directly, without the expand and
        // collapse helpers used by the title click. A collapsed row also gets white title
        // backgrounds.
        if (expanded)
            with(findViewById<AppCompatImageView>(R.id.arrowAppCompactImageView)) {
                setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
            }
            .also {
                findViewById<LinearLayout>(R.id.contentLinearLayout).visibility = View.VISIBLE
            }
        else
            with(findViewById<AppCompatImageView>(R.id.arrowAppCompactImageView)) {
                holder.itemView.findViewById<TextView>(R.id.titleTextView)
                    ?.setBackgroundColor(appContext.getETColor(R.color.white))
                holder.itemView.findViewById<LinearLayout>(R.id.titleLinearLayout)
                    ?.setBackgroundColor(appContext.getETColor(R.color.white))

                setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
            }
                .also {
                    findViewById<LinearLayout>(R.id.contentLinearLayout).visibility = View.GONE
                }

        findViewById<LinearLayout>(R.id.titleLinearLayout).setOnClickListener {
            // The flip lasts only until the next bind, which reassigns expanded from the group.
            expanded = !expanded

            if (expanded) {
                with(findViewById<AppCompatImageView>(R.id.arrowAppCompactImageView)) {
                    setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
                }
                // The expand and collapse helpers from et_kutils are used here instead of setting
                // visibility directly.
                findViewById<LinearLayout>(R.id.contentLinearLayout).expand()
            } else {
                with(findViewById<AppCompatImageView>(R.id.arrowAppCompactImageView)) {
                    holder.itemView.findViewById<TextView>(R.id.titleTextView)
                        ?.setBackgroundColor(appContext.getETColor(R.color.white))
                    holder.itemView.findViewById<LinearLayout>(R.id.titleLinearLayout)
                        ?.setBackgroundColor(appContext.getETColor(R.color.white))

                    setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                }
                findViewById<LinearLayout>(R.id.contentLinearLayout).collapse()
            }
        }

        // Makes the with block, and so bind, return Unit.
        Unit
    }
}
