/*
 * Asks for the PIN in an alert dialog whose OK button checks the typed value against the stored
 * one. A match marks the app authorized, closes the dialog and calls success() on the parent
 * fragment if that parent implements ISecurity. Cancelling, by the negative button or by back,
 * calls failed() on that parent. Subclasses override title and confirm() and reuse pin() and
 * done().
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs

// Asks for the PIN; a right one authorizes this run of the app and tells the parent (an ISecurity).
open class PinDialogFragment : DialogFragment() {
    companion object {
        fun showDialog(fm: FragmentManager) = PinDialogFragment().show(fm, "dialog_pin")
    }

    /**
     * Open so that the set-PIN subclass can show its own title.
     */
    open val title = "Zadejte PIN"

    /**
     * Assigned in onCreateDialog; pin() called before that throws an uninitialized-property error.
     */
    protected lateinit var pinView: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        pinView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_pin, null)
        return AlertDialog.Builder(requireContext()).setTitle(title).setView(pinView)
            .setPositiveButton("OK", null).setNegativeButton("Zrušit") { d, _ -> d.cancel() }.create().apply {
                // The button checks the PIN itself, so a wrong one leaves the dialog open.
                setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { confirm() } }
            }
    }

    /**
     * Looks up a field inside the inflated PIN layout by its id.
     */
    protected fun pin(id: Int) = pinView.findViewById<EditText>(id)

    open fun confirm() {
        // The typed text must equal the stored PIN exactly; a mismatch only marks the field with
        // an error.
        if (pin(R.id.pinEditText).text.toString() == CityguidePrefs.pin) done()
        else pin(R.id.pinEditText).error = "Nesprávný PIN"
    }

    protected fun done() {
        // Set before the parent is told, so the parent already sees the app as authorized when
        // success() runs.
        CityguidePrefs.authorized = true
        // dismiss() does not fire onCancel, so a correct PIN never also reports failed().
        dismiss()
        (parentFragment as? ISecurity)?.success()
    }

    /**
     * Also reached through the negative button, whose d.cancel() call triggers this method.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (parentFragment as? ISecurity)?.failed()
    }
}
