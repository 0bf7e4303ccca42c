/*
 * Binds one on/off filter option row for a map filter list, showing its label, an optional icon
 * and a highlighted alert suffix next to a switch. The owner sets the public fields before the row
 * is bound, and bind copies them into the recycled view. bind keeps the holder it was given so
 * that switchFromParent can later change the switch without a full rebind. Whenever the code sets
 * the switch's state, it first detaches onCheckedChanges so that the callback fires only for user
 * taps.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.widget.CompoundButton

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_mapboxmap_filter_row.view.*

/**
 * @param sectionGuid a guid of section which this option belongs to
 * @param option an option definition
 */
class MapBoxMapFilterRowWidget(
    val sectionGuid: Long,
    val option: Option
) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_mapboxmap_filter_row

    var text: String = ""
    var icon: Icon? = null
    var checked: Boolean = false
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    var alertText: String = ""
    var tintColor: Int = Color.parseColor("#99b6245c")

    // Holder from the most recent bind, or null before the first bind; switchFromParent acts on
    // this view.
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        this.lastHolder = holder

        super.bindDefault(holder)

        val view = holder.itemView

        val icon = icon
        if (c.hideFilterImage == false && icon != null) {
            view.imageIcon.setImageDrawable(icon.drawable)
        }

        val finalText: CharSequence = when {
            alertText.isBlank() -> {
                // no alert text
                text
            }
            else -> {
                // alert text is present, append it to the main text as a smaller tinted superscript
                val spannableStringBuilder = SpannableStringBuilder(text)
                val superstringColor = Color.parseColor("#77B265")
                val foregroundSuperscriptSpan = ForegroundColorSpan(superstringColor)
                val beginning = spannableStringBuilder.length
                val superscriptSpan = SuperscriptSpan()
                val superscriptSpanBeginning = spannableStringBuilder.length
                val smallerThanText = RelativeSizeSpan(0.75f)
                val smallerThanTextBeginning = spannableStringBuilder.length
                spannableStringBuilder.append("\u00a0" + alertText)
                spannableStringBuilder.setSpan(
                    smallerThanText, smallerThanTextBeginning,
                    spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    superscriptSpan,
                    superscriptSpanBeginning,
                    spannableStringBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    foregroundSuperscriptSpan,
                    beginning,
                    spannableStringBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder
            }
        }
        view.textRow.text = finalText

        // tapping the row toggles the switch
        view.container.setOnClickListener { view.switchFilter.isChecked = !checked }

        // Clearing the listener before setting isChecked keeps a recycled view's restore from
        // being reported as a user change.
        view.switchFilter.setOnCheckedChangeListener(null)
        view.switchFilter.isChecked = checked
        view.switchFilter.setOnCheckedChangeListener(onCheckedChanges)

        // An alert is shown only once: it is recorded in FilterPrefs and cleared, so the next bind
        // shows the plain label.
        if (alertText.isNotEmpty() && option.value != null) {
            // alert text was shown, mark the option as noticed
            FilterPrefs.optionNoticed(sectionGuid, option.value!!)
            alertText = ""
        }
    }

    /**
     * changes the switch button from pressing the row.
     * switches the button to a desired valuue from sender and sets the check listener back to original callback
     */
    fun switchFromParent(checked: Boolean? = null) {
        // A null argument leaves both the field and the view unchanged.
        if (checked == null) {
            return
        }

        this.checked = checked

        // If nothing has been bound yet, only the field changes, and the next bind applies it.
        lastHolder?.itemView?.switchFilter?.setOnCheckedChangeListener(null)
        lastHolder?.itemView?.switchFilter?.isChecked = checked
        lastHolder?.itemView?.switchFilter?.setOnCheckedChangeListener(onCheckedChanges)
    }

}
