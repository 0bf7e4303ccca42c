/*
 * Renders a reservation's terms text with tappable links, an error label shown only while
 * showError is true, and a checkbox whose state is held in checked. Each bind pushes these fields
 * into the views. A user toggle flows back the other way: it updates checked and then calls
 * onCheckedChanged.
 */
package cz.jalmevel.cityguide.widget

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ReservationSummaryTermsWidget(
    idString: String = "reservation_summary_terms"
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idString) {

    override val viewLayoutId: Int = R.layout.widget_reservation_summary_terms
    var termsText: CharSequence = ""
    var checked: Boolean = false
    var showError: Boolean = false
    var onCheckedChanged: ((Boolean) -> Unit)? = null
    var onCardClicked: (() -> Unit)? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.findViewById<TextView>(R.id.reservationSummaryTermsTextView).text = termsText
        // LinkMovementMethod lets ClickableSpans inside termsText react to taps; without it, the
        // links would render but do nothing when touched.
        v.findViewById<TextView>(R.id.reservationSummaryTermsTextView).movementMethod = LinkMovementMethod.getInstance()
        v.findViewById<TextView>(R.id.reservationSummaryTermsErrorTextView).visibility =
            if (showError) View.VISIBLE else View.GONE
        // Detach the listener so restoring the stored state doesn't trigger it
        v.findViewById<MaterialCheckBox>(R.id.reservationSummaryTermsCheckBox).setOnCheckedChangeListener(null)
        v.findViewById<MaterialCheckBox>(R.id.reservationSummaryTermsCheckBox).isChecked = checked
        v.findViewById<MaterialCheckBox>(R.id.reservationSummaryTermsCheckBox).setOnCheckedChangeListener { _, isChecked ->
            checked = isChecked
            onCheckedChanged?.invoke(isChecked)
        }
    }
}
