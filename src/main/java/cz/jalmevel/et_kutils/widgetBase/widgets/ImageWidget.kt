/*
 * An image row that sets a local drawable and, when url is set, also loads that url into the same
 * view with Picasso; size and scale type are applied on every bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.ImageView
import com.squareup.picasso.Picasso
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getETDrawable

/** An image from a drawable resource (tinted with [fillColor] when set) or from a [url]. */
class ImageWidget(idString: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString.hashCode().toLong(), idString) {
    override val viewLayoutId = R.layout.etkutils_widget_image
    var drawableRes: Int? = null
    var url: String? = null
    var fillColor: Int? = null
    var heightPx: Int? = null
    var widthPx: Int? = null
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    override fun bind(holder: DynamicViewHolder) {
        val image = holder.itemView.findViewById<ImageView>(R.id.etkImageView)
        // A null drawableRes clears the image, so a recycled view does not keep the previous row's
        // picture.
        image.setImageDrawable(drawableRes?.let { getETDrawable(image.context, it, fillColor) })
        // Without a url, any Picasso request still pending for this view is cancelled, so a load
        // started for an earlier row cannot land here.
        url?.let { Picasso.with(image.context).load(it).into(image) } ?: Picasso.with(image.context).cancelRequest(image)
        image.scaleType = scaleType
        // The params are assigned again to request a new layout; sizes that are not set keep
        // whatever the params already hold.
        image.layoutParams = image.layoutParams.apply {
            heightPx?.let { height = it }
            widthPx?.let { width = it }
        }
    }
}
