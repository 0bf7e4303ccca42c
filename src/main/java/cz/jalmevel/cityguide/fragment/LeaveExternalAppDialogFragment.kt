/*
 * A confirmation dialog that holds a caller-supplied action and runs it only when OK is pressed.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R

// Asks before another app opens; yes runs the action that opens it.
class LeaveExternalAppDialogFragment : DialogFragment() {

    /**
     * The lambda is held only by this instance, not by the arguments. If the system recreates the
     * fragment, func is null and OK does nothing.
     */
    private var func: (() -> Unit)? = null

    companion object {
        fun newInstance(func: () -> Unit) = LeaveExternalAppDialogFragment().apply { this.func = func }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leave_app_title)
            .setMessage(R.string.leave_external_app_text)
            .setPositiveButton(R.string.ok) { _, _ -> func?.invoke() }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
