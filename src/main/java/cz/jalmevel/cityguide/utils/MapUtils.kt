/*
 * Turns map items and labels into marker bitmaps. Each marker is built by inflating a layout
 * offscreen, filling it with a thumbnail or a tinted icon, and rendering it through
 * SymbolGenerator. doHighlightImage then adds a gray solid-blur outline. Container pins take a
 * different path: they draw a pie of type colours and clip it to a pin-shaped drawable with
 * maskingImage. That result is outlined and then trimmed to its non-transparent bounds. All the
 * helpers are stateless, so every call allocates fresh views and bitmaps.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Ticket

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

class MapUtils {
    companion object {

        /**
         * Builds a marker for a Ticket from the first entry of item.images. When there is no
         * usable image, the thumbnail is padded by RC_UI.iconMapPinInset, converted to pixels. It
         * then shows the Icon(iconUrl) drawable tinted with integer.
         */
        fun getBasicMarkerBitmap(context: Context, item: Ticket, iconUrl: String?, integer: Int? = context.getThemeColor(R.attr.colorPrimary)): Bitmap {

            var iconView: View = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val image: String? = item.images?.firstOrNull()

            // A null list, an empty list and a blank first entry all take the icon branch.
            if (image.isNullOrBlank()) {
                iconView.findViewById<CircleImageView>(R.id.imageThumb).setPadding(
                    RC_UI.iconMapPinInset.left.getDp().toInt(),
                    RC_UI.iconMapPinInset.top.getDp().toInt(),
                    RC_UI.iconMapPinInset.right.getDp().toInt(),
                    RC_UI.iconMapPinInset.bottom.getDp().toInt(),
                )

                Icon(iconUrl).let {
                    it.tint = integer
                    iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageDrawable(it.drawable)
                }
            } else {

                // The when has no else branch, so a result that is neither a Bitmap nor a File
                // leaves the thumbnail as the layout inflates it.
                when (val source = PreparatorUtils.getImageToLoadByGlide(image)) {
                    is Bitmap -> {
                        iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(source)
                    }
                    is File -> {
                        // BitmapFactory.decodeFile returns null for an unreadable file, and
                        // setImageBitmap(null) then shows no image.
                        iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(BitmapFactory.decodeFile(source.absolutePath))
                    }
                }
            }

            // Only this overload accepts a null colour. With null, the frame keeps the tint
            // defined in the layout.
            if (integer != null) {
                ImageViewCompat.setImageTintList(iconView.findViewById<AppCompatImageView>(R.id.markerFrame), ColorStateList.valueOf(integer))
            }

            return doHighlightImage(SymbolGenerator.generate(iconView))
        }

        /**
         * Uses the same flow as the Ticket overload, keyed on thumbnailUrl. Here the colour cannot
         * be null, so the frame is always tinted.
         */
        fun getBasicMarkerBitmap(context: Context, item: MPItem, iconUrl: String?, integer: Int = context.getThemeColor(R.attr.colorPrimary)): Bitmap {

            var iconView: View = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val image: String? = item.thumbnailUrl


            if (image.isNullOrBlank()) {
                iconView.findViewById<CircleImageView>(R.id.imageThumb).setPadding(
                    RC_UI.iconMapPinInset.left.getDp().toInt(),
                    RC_UI.iconMapPinInset.top.getDp().toInt(),
                    RC_UI.iconMapPinInset.right.getDp().toInt(),
                    RC_UI.iconMapPinInset.bottom.getDp().toInt(),
                )

                Icon(iconUrl).let {
                    it.tint = integer
                    iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageDrawable(it.drawable)
                }
            } else {

                when (val source = PreparatorUtils.getImageToLoadByGlide(image)) {
                    is Bitmap -> {
                        iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(source)
                    }
                    is File -> {
                        iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(BitmapFactory.decodeFile(source.absolutePath))
                    }
                }
            }

            ImageViewCompat.setImageTintList(iconView.findViewById<AppCompatImageView>(R.id.markerFrame), ColorStateList.valueOf(integer))

            return doHighlightImage(SymbolGenerator.generate(iconView))
        }

        /**
         * Unlike the other overloads, this one uses two image views and toggles their visibility
         * so only one is shown. The padded, tinted icon goes in iconThumb; the thumbnail from
         * thumbnailPath goes in imageThumb.
         */
        fun getBasicMarkerBitmap(context: Context, item: Item, iconUrl: String?, integer: Int = context.getThemeColor(R.attr.colorPrimary)): Bitmap {

            var iconView: View = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val image: String? = item.thumbnailPath

            if (image.isNullOrBlank()) {
                iconView.findViewById<AppCompatImageView>(R.id.iconThumb).setPadding(
                    RC_UI.iconMapPinInset.left.getDp().toInt(),
                    RC_UI.iconMapPinInset.top.getDp().toInt(),
                    RC_UI.iconMapPinInset.right.getDp().toInt(),
                    RC_UI.iconMapPinInset.bottom.getDp().toInt(),
                )

                Icon(iconUrl).let {
                    it.tint = integer
                    iconView.findViewById<AppCompatImageView>(R.id.iconThumb).setImageDrawable(it.drawable)
                    iconView.findViewById<AppCompatImageView>(R.id.iconThumb).visible(true)
                    iconView.findViewById<CircleImageView>(R.id.imageThumb).visible(false)
                }
            } else {

                when (val source = PreparatorUtils.getImageToLoadByGlide(image)) {
                    is Bitmap -> {
                        iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(source)
                    }
                    is File -> {
                        iconView.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(BitmapFactory.decodeFile(source.absolutePath))
                    }
                }
                iconView.findViewById<CircleImageView>(R.id.imageThumb).visible(true)
                iconView.findViewById<AppCompatImageView>(R.id.iconThumb).visible(false)
            }

            ImageViewCompat.setImageTintList(iconView.findViewById<AppCompatImageView>(R.id.markerFrame), ColorStateList.valueOf(integer))

            return doHighlightImage(SymbolGenerator.generate(iconView))
        }

        /**
         * Renders a view that has no parent into an ARGB_8888 bitmap exactly the size the view
         * measures itself to.
         */
        internal object SymbolGenerator {
            fun generate(view: View): Bitmap {
                // UNSPECIFIED with size 0 imposes no limit, so the view measures to its own
                // content size. The views were inflated with a null parent, so there is no parent
                // to constrain them.
                val measureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(measureSpec, measureSpec)

                val measuredWidth: Int = view.getMeasuredWidth()
                val measuredHeight: Int = view.getMeasuredHeight()

                // The view has to be laid out before draw; without it the children would have no
                // bounds and nothing would be drawn.
                view.layout(0, 0, measuredWidth, measuredHeight)
                // Bitmap.createBitmap throws if the measured width or height is 0, so the layout
                // must have a non-empty size.
                val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                r.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(r)
                view.draw(canvas)
                return r
            }
        }

        /**
         * Delegates unchanged. Its default colours are resolved through appContext.getETColor,
         * while the callee resolves the same resources through etColor.
         */
        fun getStringBitmap(context: Context, text: String, pinColor: Int = appContext.getETColor(R.color.gray), textColor: Int = appContext.getETColor(R.color.white), infoIconDrawable: Drawable? = null): Bitmap {
            return getStringBitmapFromColor(context, text, pinColor, textColor, infoIconDrawable)
        }

        /**
         * Builds a text pin: the label text and colour, plus the pin_final drawable tinted with
         * pinColor. The info card is shown, and its icon set, only when infoIconDrawable is given.
         */
        fun getStringBitmapFromColor(context: Context, text: String, pinColor: Int = etColor(R.color.gray), textColor: Int = etColor(R.color.white), infoIconDrawable: Drawable? = null): Bitmap {
            val iconView = LayoutInflater.from(context).inflate(R.layout.layout_text_pin, null)
            iconView.findViewById<TextView>(R.id.textView).text = text
            iconView.findViewById<TextView>(R.id.textView).setTextColor(textColor)
            val pinImageView = iconView.findViewById<AppCompatImageView>(R.id.pinImageView)
            pinImageView.setImageDrawable(iconView.etDrawable(R.drawable.pin_final, pinColor))
            val infoCardView = iconView.findViewById<CardView>(R.id.infoCardView)
            infoCardView.visible(infoIconDrawable != null)
            if (infoIconDrawable != null) {
                iconView.findViewById<ImageView>(R.id.infoImageView).setImageDrawable(infoIconDrawable)
            }
            return doHighlightImage(SymbolGenerator.generate(iconView))
        }

        /**
         * Adds a gray halo around every opaque pixel of src. extractAlpha, with a SOLID blur of
         * 2dp, returns the alpha mask grown by the blur radius. It also writes into offsetXY where
         * that mask's top-left sits relative to src. The mask is painted gray at that offset, and
         * src is drawn over it unchanged. The result has the same size as src, so any halo
         * reaching outside those bounds is cut off.
         */
        fun doHighlightImage(src: Bitmap): Bitmap {
            val result: Bitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(result) // Create canvas
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) // Clear canvas

            val ptBlur = Paint() // Paint for blurring the alpha layer

            //Simulates a solid shadow
            ptBlur.maskFilter = BlurMaskFilter(2f.getDp(), BlurMaskFilter.Blur.SOLID)
            val offsetXY = IntArray(2)
            val bmAlpha: Bitmap = src.extractAlpha(ptBlur, offsetXY) // Create alpha layer

            // Setup the paint to apply to the alpha layer
            val ptAlphaColor = Paint()
            ptAlphaColor.color = Color.GRAY

            //Draw the alpha layer of the mask to the canvas in gray.
            canvas.drawBitmap(bmAlpha, offsetXY[0].toFloat(), offsetXY[1].toFloat(), ptAlphaColor)
            // Frees the mask's pixel memory once it has been drawn; bmAlpha must not be touched
            // after this.
            bmAlpha.recycle()

            // Draw the result on top of the mask
            canvas.drawBitmap(src, 0f, 0f, null)
            return result
        }

        /**
         * Splits on single spaces and maps every token, so "a b" gives two entries. A double space
         * yields an empty token, which is passed to getTypeByStr as well.
         */
        fun getContainersTypeFromStringValue(stringVal: String): ArrayList<ContainerType> {
            val containers = ArrayList<ContainerType>()

            stringVal.split(" ")?.forEach {
                containers.add(ContainerType.getTypeByStr(it))
            }

            return containers
        }

        /**
         * Each container string becomes a wedge of weight 1 in its type's colour, so all wedges
         * are equal. The pie fills the full bounds of the pin_container_final_2 bitmap. Returns
         * null only when the final crop finds no visible pixel.
         */
        fun getContainerBitmap(containers: List<String>): Bitmap? {
            var containerList: ArrayList<ContainerValue> = ArrayList()

            containers.forEach {
                val typeByStr = ContainerType.getTypeByStr(it)
                containerList.add(ContainerValue(typeByStr.color,1))
            }

            val bmpMask: Bitmap = appContext.getETBitmap(R.drawable.pin_container_final_2)

            val result: Bitmap = Bitmap.createBitmap(bmpMask.width, bmpMask.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(result) // Create canvas

            // Sum of all weights; with weight 1 each, it equals the number of containers. For an
            // empty list it stays 0, the drawing loop never runs, and no division by zero happens.
            var totalValues = 0

            with(containerList) {

                forEach { element ->

                    totalValues = totalValues.plus(element.slice)
                }



                val p = Paint()
                p.isAntiAlias = true
                p.style = Paint.Style.STROKE
                p.strokeWidth = 1f
                // The later assignment wins, so each wedge is filled and also stroked 1px wide in
                // its own colour.
                p.style = Paint.Style.FILL_AND_STROKE
                // Pie slices start at the top of the pin
                var offset = 270f

                forEachIndexed { index, element ->

                    element.let {
                        p.color = it.color
                        // Angles run clockwise from three o'clock, so the start at 270 is the top.
                        // For three containers each wedge spans 360 / 3 * 1 = 120 degrees: 270 to
                        // 390, 390 to 510 and 510 to 630.
                        val segAngle = 360f / totalValues * it.slice
                        canvas.drawArc(
                            0f,
                            0f,
                            result.width.toFloat(),
                            result.height.toFloat(),
                            offset,
                            segAngle,
                            true,
                            p
                        )
                        offset += segAngle
                    }
                }
            }

            // The mask is applied before the halo so the outline follows the pin shape rather than
            // the square pie bounds. Cropping comes last so the halo stays inside the trimmed
            // area.
            return cropBitmapTransparency(doHighlightImage(maskingImage(result, bmpMask)))
        }

        /**
         * Scans every pixel with getPixel (width times height calls) and tracks the bounding box
         * of pixels whose alpha is above 0. For example, if the visible pixels span x 3..7 and y
         * 2..9, the result is a 5x8 bitmap cut from (3,2). A fully transparent source returns
         * null.
         */
        fun cropBitmapTransparency(sourceBitmap: Bitmap): Bitmap? {
            var minX = sourceBitmap.width
            var minY = sourceBitmap.height
            var maxX: Int = -1
            var maxY: Int = -1
            for (y in 0 until sourceBitmap.height) {
                for (x in 0 until sourceBitmap.width) {
                    // The named infix calls bind tighter than the comparison, so this reads as
                    // ((pixel shr 24) and 0xFF) > 0, which is the alpha byte of the ARGB int.
                    if (sourceBitmap.getPixel(x, y) shr 24 and 0xFF > 0) {
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }
            return if (maxX < minX || maxY < minY) null else Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
        }

        /**
         * Draws s and then the mask in DST_IN mode. This keeps s's pixels only where the mask is
         * opaque, scaled by the mask's alpha. The result takes the mask's size, and s is placed at
         * the origin, so any part of s beyond the mask is dropped.
         */
        private fun maskingImage(s: Bitmap, mask: Bitmap): Bitmap {
            val result: Bitmap = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
            val myCanvas = Canvas(result)
            val myPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            myPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))
            myCanvas.drawBitmap(s, 0f, 0f, null)
            myCanvas.drawBitmap(mask, 0f, 0f, myPaint)
            myPaint.setXfermode(null)
            return result
        }

    }

    /**
     * Holds one pie wedge: its colour and its weight, which sets the wedge's share of 360 degrees
     * against the total of all weights.
     */
    data class ContainerValue(var color: Int, var slice: Int)
}
