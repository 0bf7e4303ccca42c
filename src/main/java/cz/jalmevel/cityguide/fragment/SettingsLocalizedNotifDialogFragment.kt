/*
 * Asks in an alert dialog whether localized notifications may be shown, and passes the answer to
 * the delegate set by whoever opens it.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R

// Asks whether notifications about the user's surroundings may come; the settings screen keeps the answer.
class SettingsLocalizedNotifDialogFragment : DialogFragment() {

    /**
     * When it is null, both buttons only close the dialog; dismissing without a button reports
     * nothing.
     */
    var delegate: ISettingsLocalizedNotifDialogFragment? = null

    companion object {
        fun newInstance() = SettingsLocalizedNotifDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.localized_notif_title)
            .setMessage(R.string.localized_notif_text)
            .setPositiveButton(R.string.localized_notif_allow) { _, _ -> delegate?.localizedNotifChanged(true) }
            .setNegativeButton(R.string.localized_notif_deny) { _, _ -> delegate?.localizedNotifChanged(false) }
            .create()
}
