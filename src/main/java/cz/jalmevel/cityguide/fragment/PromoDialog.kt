/*
 * Shows the promo code passed in the arguments as the message of an alert dialog. Its positive
 * button puts the code on the system clipboard as plain text and confirms with a toast.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.toast

// An item's promo code, with a button that copies it.
class PromoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing code shows an empty message, and an empty string is then what gets copied.
        val code = requireArguments().getString(CODE) ?: ""
        // The clip uses the code both as its label and as its text.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.detail_header_promo)
            .setMessage(code)
            .setPositiveButton(R.string.copy_code) { _, _ ->
                (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(code, code))
                toast(requireContext(), getString(R.string.code_copied))
            }
            .setNegativeButton(R.string.close, null)
            .create()
    }

    companion object {
        private const val CODE = "CODE"

        /**
         * Only this factory puts CODE into the arguments.
         */
        fun newInstance(code: String) = PromoDialog().apply { arguments = Bundle().apply { putString(CODE, code) } }
    }
}
