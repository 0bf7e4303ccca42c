package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import cz.jalmevel.cityguide.R

// Asks before an action hands the user to another app; yes runs it.
class LeaveExternalAppDialogFragment : DialogFragment() {
    private var func: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leave_app_title)
            .setMessage(R.string.leave_app_message)
            .setPositiveButton(R.string.ok) { _, _ -> func?.invoke() }
            .setNegativeButton(R.string.cancel, null)
            .create()

    companion object {
        fun newInstance(func: () -> Unit) = LeaveExternalAppDialogFragment().apply { this.func = func }
    }
}
