package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.SchemeHandler
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

// Asks before a section's URL leads out of the app; yes opens it (another app, or the web page).
class LeaveAppDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val section = requireArguments().getSerializable(SECTION) as SectionBrief?
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.leave_app_title)
            .setMessage(R.string.leave_app_message)
            .setPositiveButton(R.string.ok) { _, _ -> open(section?.url) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun open(url: String?) {
        val parsed = try {
            SchemeHandler.parseUrl(url)
        } catch (e: Exception) {
            return
        }
        val nav = (activity as? cz.jalmevel.cityguide.MainActivity)?.navigator
        if (nav == null || !SchemeHandler.handleSpecials(parsed, nav)) {
            ChromeTabUtils.launch(url!!, appContext.getThemeColor(R.attr.primaryEtColor))
        }
    }

    companion object {
        private const val SECTION = "SECTION"

        fun newInstance(section: SectionBrief?) = LeaveAppDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(SECTION, section) }
        }
    }
}
