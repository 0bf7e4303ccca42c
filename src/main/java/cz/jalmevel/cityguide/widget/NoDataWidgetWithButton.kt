/*
 * Shows an empty-state item: each bind copies the text, an optional tinted icon and the button
 * label into the holder's views, and button taps call buttonOnClick.
 */
package cz.jalmevel.cityguide.widget

import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.google.android.material.button.MaterialButton

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NoDataWidgetWithButton : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_no_data_with_button
    override var weight: Int? = 1
    var iconRes: Int? = null
    /**
     * Only used when iconRes is set, as the tint passed to getETDrawable.
     */
    var tintColorRes: Int = R.color.black
    var text: String? = null
    /**
     * The listener reads this property at tap time, so assigning a new lambda after bind still
     * takes effect.
     */
    var buttonOnClick: () -> Unit = {}
    var buttonText: String = ""

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val context = getAppContext()
        with(holder.itemView) {
            findViewById<TextView>(R.id.textView).text = text
            // Visibility is set in both branches so a view bound earlier with an icon does not
            // keep showing it.
            if (iconRes != null) {
                findViewById<ImageView>(R.id.imageAppCompatImageView).isVisible = true
                findViewById<ImageView>(R.id.imageAppCompatImageView).setImageDrawable(getETDrawable(context, iconRes!!, getETColor(context, tintColorRes)))
            } else {
                findViewById<ImageView>(R.id.imageAppCompatImageView).isVisible = false
            }

            findViewById<MaterialButton>(R.id.roundedButton).text = buttonText
            findViewById<MaterialButton>(R.id.roundedButton).setOnClickListener {
                buttonOnClick()
            }
        }
    }
}
