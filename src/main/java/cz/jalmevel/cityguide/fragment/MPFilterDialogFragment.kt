/*
 * A multi-choice dialog over the categories held by the parent's MpItemsViewModel. OK writes the
 * ids of the checked categories back to selectedCategories.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

// The marketplace filter: the categories whose items are shown (all when none is checked).
class MPFilterDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent fragment must implement MpItemsViewModelInterface; otherwise this cast
        // throws.
        val viewModel = (parentFragment as MpItemsViewModelInterface).mpItemsViewModel
        val categories = viewModel.filterConf.value?.categories.orEmpty()
        // checked is shared with the list callback, which changes entries in place, and it is read
        // again on OK.
        val checked = categories.map { it.id in viewModel.selectedCategories.value.orEmpty() }.toBooleanArray()
        return AlertDialog.Builder(requireContext())
            .setTitle("Filtr")
            .setMultiChoiceItems(categories.map { it.title }.toTypedArray(), checked) { _, i, isChecked -> checked[i] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewModel.shouldZoomeMap["filter"] = true
                // Categories with null ids are dropped. The map's zoom flag is set just before the
                // new selection is published.
                viewModel.selectedCategories.value = categories.filterIndexed { i, _ -> checked[i] }.mapNotNull { it.id }.toSet()
            }
            .create()
    }

    companion object {
        fun newInstance() = MPFilterDialogFragment()
    }
}
