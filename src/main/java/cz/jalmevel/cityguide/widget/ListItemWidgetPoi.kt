/*
 * Fields are set before bind. bind reuses ListItemWidgetV2's layout and icon logic, always clears
 * the subtitle and tints the arrow.
 */
package cz.jalmevel.cityguide.widget

import android.widget.ImageView
import android.widget.TextView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// A point of interest under an item's detail: its thumbnail or tinted icon and its title.
class ListItemWidgetPoi : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_list_item_v2
    var titleText = ""
    var iconUrl: String? = null
    var icon: Icon? = null
    var iconTintColor: Int? = null

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            // An explicit icon wins; otherwise one is built from iconUrl and iconTintColor.
            ListItemWidgetV2.bindIcon(findViewById(R.id.listItemIcon), icon ?: Icon(iconUrl, iconTintColor))
            findViewById<TextView>(R.id.listItemTitle).text = titleText
            // Set to null every time, since a recycled row may still hold another row's subtitle.
            findViewById<TextView>(R.id.listItemSubtitle).text = null
            findViewById<ImageView>(R.id.listItemArrow).setColorFilter(iconTintColor ?: 0)
        }
    }
}
