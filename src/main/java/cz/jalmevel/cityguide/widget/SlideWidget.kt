/*
 * Rebuilds the strip on every bind. The container is emptied, then one rounded, center-cropped
 * ImageView is added per non-null item, sized from heightPx with a 4:3 width and an end margin.
 * Each image shows the item's drawable resource, else the local file at uri, else the online url,
 * and keeps the item's own click listener.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Outline
import android.net.Uri
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout

import com.squareup.picasso.Picasso

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import java.io.File

// A horizontal strip of images (online or local); a tap opens the gallery at that image.
class SlideWidget(val items: List<SliderItem?>) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_slide
    /**
     * Null means WRAP_CONTENT for both height and width.
     */
    var heightPx: Int? = null
    var cornerRadiusPx = 0f
    var spaceBetwenImagesPx = 0

    class SliderItem(
        val title: String?,
        val subtitle: String?,
        val imageRes: Int?,
        val url: String?,
        val uri: String?,
        val onClickListener: View.OnClickListener?
    )

    override fun bind(holder: DynamicViewHolder) {
        val container = holder.itemView.findViewById<LinearLayout>(R.id.slideContainer)
        container.removeAllViews()
        val h = heightPx ?: LinearLayout.LayoutParams.WRAP_CONTENT
        for (item in items.filterNotNull()) {
            val image = ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = item.title
                setOnClickListener(item.onClickListener)
                // Clipping to the outline is what rounds the corners; with cornerRadiusPx 0 the
                // outline is a plain rectangle.
                clipToOutline = true
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
                }
            }
            // With heightPx 300 the image is 400 wide, and integer division makes 301 give 401.
            // The end margin follows every image, the last one included.
            container.addView(image, LinearLayout.LayoutParams(if (h > 0) h * 4 / 3 else h, h).apply { marginEnd = spaceBetwenImagesPx })
            when {
                item.imageRes != null -> image.setImageResource(item.imageRes)
                // The uri is taken as a file path, not parsed as a URI string; an item with none
                // of the three sources stays empty.
                !item.uri.isNullOrBlank() -> Picasso.with(container.context).load(Uri.fromFile(File(item.uri))).into(image)
                !item.url.isNullOrBlank() -> Picasso.with(container.context).load(item.url).into(image)
            }
        }
    }
}
