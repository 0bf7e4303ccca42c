/*
 * Callers set the icon, title and subtitle through setters before the list binds. getHash joins
 * every shown value, so changed content gives a different hash. bindIcon is shared with
 * ListItemWidgetPoi.
 */
package cz.jalmevel.cityguide.widget

import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

// A list row: icon, title, subtitle and an arrow.
open class ListItemWidgetV2(id: Long, idString: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, idString) {
    override val viewLayoutId = R.layout.widget_list_item_v2
    private var icon: Icon? = null
    private var titleText = ""
    private var subtitleText: String? = null
    var hideArrowIconIcon = false

    fun setIcon(icon: Icon?) { this.icon = icon }
    fun setTitleText(text: String) { titleText = text }
    fun setSubtitleText(text: String?) { subtitleText = text }

    override fun getHash() = "$titleText|$subtitleText|${icon?.url}|${icon?.tint}|$hideArrowIconIcon"

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            bindIcon(findViewById(R.id.listItemIcon), icon)
            findViewById<TextView>(R.id.listItemTitle).text = titleText
            findViewById<TextView>(R.id.listItemSubtitle).apply { text = subtitleText; visible(!subtitleText.isNullOrBlank()) }
            findViewById<ImageView>(R.id.listItemArrow).visible(!hideArrowIconIcon)
        }
    }

    companion object {
        // An assets icon is drawn tinted; any other address is loaded.
        fun bindIcon(view: ImageView, icon: Icon?) {
            val d = icon?.drawable
            // If the icon has a drawable, or there is no address, nothing is loaded. Any pending
            // Picasso request for this view is cancelled so a late download cannot overwrite the
            // image, and the drawable, possibly null, is set directly.
            if (d != null || icon?.url.isNullOrBlank()) {
                Picasso.with(view.context).cancelRequest(view)
                view.setImageDrawable(d)
            }
            else Picasso.with(view.context).load(icon!!.url).into(view)
        }
    }
}
