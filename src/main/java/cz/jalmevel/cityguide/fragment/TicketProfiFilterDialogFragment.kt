/*
 * Builds a multi-choice dialog over all TicketStatus values, pre-checked from the parent map's
 * view model. Ticking a box only changes the local checked array. OK writes the checked states
 * back as the new selectedStatuses and flags the map to zoom under the "filter" key, while cancel
 * leaves the view model unchanged. The dialog must be shown as a child of TicketProfiMapFragment,
 * because the cast fails otherwise.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import cz.jalmevel.et_kutils.tickets.TicketStatus

// The ticket map's filter: the states whose tickets are shown (all when none is checked).
class TicketProfiFilterDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = (parentFragment as TicketProfiMapFragment).ticketsViewModel
        val statuses = TicketStatus.values()
        val checked = statuses.map { it in viewModel.selectedStatuses.value.orEmpty() }.toBooleanArray()
        return AlertDialog.Builder(requireContext())
            .setTitle("Filtr")
            .setMultiChoiceItems(statuses.map { TicketDetailFragment.statusTitle(it) }.toTypedArray(), checked) { _, i, isChecked ->
                checked[i] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewModel.shouldZoomeMap["filter"] = true
                // Example: with NEW and RESOLVED ticked this gives {NEW, RESOLVED}; with nothing
                // ticked it gives an empty set.
                viewModel.selectedStatuses.value = statuses.filterIndexed { i, _ -> checked[i] }.toSet()
            }
            .create()
    }

    companion object {
        fun newInstance() = TicketProfiFilterDialogFragment()
    }
}
