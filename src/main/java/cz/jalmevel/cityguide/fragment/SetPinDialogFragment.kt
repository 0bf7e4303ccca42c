/*
 * Reuses the PIN dialog to set a new PIN. It shows the second, confirming field and replaces the
 * check with a length test and a match test. On success it stores the PIN and finishes through
 * done().
 */
package cz.jalmevel.cityguide.fragment

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs

// Sets the PIN: at least 4 digits, typed twice.
class SetPinDialogFragment : PinDialogFragment() {
    companion object {
        fun showDialog(fm: FragmentManager) = SetPinDialogFragment().show(fm, "dialog_set_pin")
    }

    override val title = "Nastavte PIN"

    override fun onStart() {
        super.onStart()
        // Runs after onCreateDialog, so pinView exists; this is the only place the confirmation
        // field is made visible.
        pin(R.id.pinConfirmEditText).isVisible = true
    }

    override fun confirm() {
        val pin = pin(R.id.pinEditText).text.toString()
        when {
            // Only the length is tested: "123" fails here.
            pin.length < 4 -> pin(R.id.pinEditText).error = "PIN musí mít alespoň 4 číslice"
            // "1234" against "1235" marks the confirmation field and keeps the dialog open.
            pin != pin(R.id.pinConfirmEditText).text.toString() -> pin(R.id.pinConfirmEditText).error = "PIN se neshoduje"
            else -> {
                // Stored before done(), so the app becomes authorized with the new PIN already in
                // place.
                CityguidePrefs.pin = pin
                done()
            }
        }
    }
}
