/*
 * A button row whose click goes to the inner MaterialButton, not to the row view; text colour,
 * button colour and gravity are applied only when set.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import cz.jalmevel.et_kutils.R

/** A plain full-width button. */
class ButtonWidget(idString: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString.hashCode().toLong(), idString) {
    override val viewLayoutId = R.layout.etkutils_widget_button
    private var text: String? = null
    private var textColor: Int? = null
    private var buttonColor: Int? = null
    var gravity: Int? = null

    fun setText(text: String?) {
        this.text = text
    }

    fun setTextColor(color: Int?) {
        textColor = color
    }

    fun setBackgroundButtonColor(color: Int?) {
        buttonColor = color
    }

    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        // Removes the row-level listener that the base defaults installed, so that the button
        // becomes the click target.
        holder.itemView.setOnClickListener(null)
    }

    override fun bind(holder: DynamicViewHolder) {
        val button = holder.itemView.findViewById<MaterialButton>(R.id.etkButton)
        button.text = text
        // Unset colours are skipped, so the view keeps whatever colour it already has.
        textColor?.let { button.setTextColor(it) }
        buttonColor?.let { button.backgroundTintList = ColorStateList.valueOf(it) }
        gravity?.let { button.gravity = it }
        // A null onClickListener clears any listener that a recycled button still carried.
        button.setOnClickListener(onClickListener)
    }
}
