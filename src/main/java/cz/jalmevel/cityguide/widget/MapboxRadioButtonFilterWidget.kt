/*
 * Binds one radio-button filter option row for a map filter list, showing its label and a
 * highlighted alert suffix. The owner sets the public fields, and bind writes them into the
 * recycled view and keeps the holder. switchFromParent uses that stored holder to change the radio
 * button later without a rebind. Whenever the code sets the button's state, it detaches
 * onCheckedChanges first, so the callback sees only user-initiated changes.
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
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_mapboxmap_radio_button_filter.view.*

/**
 * @param sectionGuid a guid of section which this option belongs to
 * @param option an option definition
 */
class MapboxRadioButtonFilterWidget(
    val sectionGuid: Long,
    val option: Option
) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_mapboxmap_radio_button_filter

    var text: String = ""
    var iconImageRes: Int? = null

    var checked: Boolean = false
    var tintColor: Int = Color.parseColor("#99b6245c")
    var alertText: String = ""
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null

    // Holder from the last bind, or null before any bind; switchFromParent acts on this view.
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        this.lastHolder = holder

        super.bindDefault(holder)

        val view = holder.itemView

        // A blank alertText shows only the label. Otherwise, a non-breaking space and the alert
        // are added, and three spans from the old end to the new end make the alert smaller,
        // raised and coloured. For example, "Cafe" plus "2" spans offsets 4 to 6.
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
        // tapping the row toggles the radio button
        view.container.setOnClickListener { view.radioFilter.isChecked = !checked }
        // Detaching first keeps this programmatic update from firing onCheckedChanges.
        view.radioFilter.setOnCheckedChangeListener(null)
        view.radioFilter.isChecked = checked
        view.radioFilter.setOnCheckedChangeListener(onCheckedChanges)

        // After the first display, the alert is recorded as noticed and cleared, so it does not
        // appear on later binds.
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
        // A null value means there is nothing to apply.
        if (checked == null) {
            return
        }

        this.checked = checked

        // With no bound holder, these calls do nothing, and the updated field takes effect on the
        // next bind.
        lastHolder?.itemView?.radioFilter?.setOnCheckedChangeListener(null)
        lastHolder?.itemView?.radioFilter?.isChecked = checked
        lastHolder?.itemView?.radioFilter?.setOnCheckedChangeListener(onCheckedChanges)
    }

}
