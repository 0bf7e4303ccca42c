/*
 * Replaces the chip group's children on every bind with one Chip per tag, in list order. Each
 * chip's background and text colours are resolved from resource ids through getETColor with the
 * chip's context. An empty list leaves the group empty.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// Coloured labels that wrap onto further lines.
class TagsWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_tags
    var tags: List<Tag> = emptyList()

    /**
     * colorRes and textColorRes are colour resource ids, not colour values.
     */
    class Tag(val text: String, val colorRes: Int, val textColorRes: Int)

    override fun bind(holder: DynamicViewHolder) {
        val group = holder.itemView.findViewById<ChipGroup>(R.id.tagsChipGroup)
        group.removeAllViews()
        tags.forEach { tag ->
            group.addView(Chip(group.context).apply {
                text = tag.text
                chipBackgroundColor = ColorStateList.valueOf(getETColor(context, tag.colorRes))
                setTextColor(getETColor(context, tag.textColorRes))
            })
        }
    }
}
