/*
 * A confirmation dialog built from a SectionBrief passed in the arguments. The section's url is
 * shown in the message and, when OK is pressed, opened in a Chrome tab tinted with the theme's
 * primaryEtColor. Cancel only dismisses the dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.getThemeColor

// Asks before an outside address opens; yes opens it in a Chrome tab.
class LeaveAppDialogFragment : DialogFragment() {

    companion object {
        private const val SECTION = "SECTION"

        fun newInstance(section: SectionBrief?) = LeaveAppDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(SECTION, section) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null section or url leaves an empty string in the message and makes OK do nothing.
        val url = (arguments?.getSerializable(SECTION) as? SectionBrief)?.url
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.leave_app_title)
            .setMessage(getString(R.string.leave_app_text, url ?: ""))
            .setPositiveButton(R.string.ok) { _, _ ->
                url?.let { ChromeTabUtils.launch(it, requireContext().getThemeColor(R.attr.primaryEtColor)) }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
