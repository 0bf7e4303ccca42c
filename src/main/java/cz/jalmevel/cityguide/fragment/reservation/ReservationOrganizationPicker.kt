/*
 * Lets the user pick a reservation organization from a toolbar item, which is added only when
 * TicketProfiPrefs.response holds a non-blank jwt. The item's label is the stored organization
 * name, or else a default label that depends on whether NiaPrefs.niaJWTTokenRes holds a non-blank
 * token. Tapping the item opens a single-choice dialog. Its first entry has no id and clears the
 * stored organization. Any other entry stores its id and name in CityguidePrefs, and
 * onSelectionChanged then runs.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.model.ReservationOrganization
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor

object ReservationOrganizationPicker {

    /**
     * Comparing with false is true only for a non-null, non-blank jwt; a missing response or jwt
     * gives null, which is not false.
     */
    fun shouldShow(): Boolean = TicketProfiPrefs.response?.jwt?.isNullOrBlank() == false

    fun selectedOrganizationId(): String? = CityguidePrefs.reservationOrganizationId

    fun addToolbarItem(
        fragment: BaseFragment,
        @Suppress("UNUSED_PARAMETER") menu: Menu,
        @Suppress("UNUSED_PARAMETER") inflater: MenuInflater,
        organizations: List<ReservationOrganization>,
        onSelectionChanged: () -> Unit
    ) {
        if (!shouldShow()) return

        // If the drawable cannot be resolved, no menu item is created.
        val iconDrawable: Drawable = getETDrawable(
            getAppContext(),
            R.drawable.account_convert,
            getThemeColor(getAppContext(), R.attr.toolbarMenuItemTint)
        ) ?: return

        fragment.createMenuItem(
            currentLabel(),
            iconDrawable,
            "Výběr ceníku"
        ) {
            // The dialog is built on each tap, so it reads the stored selection as it is at that
            // moment.
            showDialog(fragment, organizations, onSelectionChanged)
        }
    }

    private fun showDialog(
        fragment: BaseFragment,
        organizations: List<ReservationOrganization>,
        onSelectionChanged: () -> Unit
    ) {
        val choices = buildList {
            // The default entry has a null id and always comes first, so index 0 is the fallback
            // selection.
            add(Choice(null, defaultLabel()))

            organizations
                .mapNotNull { organization ->
                    val id = organization.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    val name = organization.name?.takeIf { it.isNotBlank() } ?: id
                    Choice(id = id, label = name)
                }
                .forEach { add(it) }
        }

        val currentId = selectedOrganizationId()
        // A stored id that matches no choice preselects index 0, and a null stored id matches the
        // default entry directly.
        val selectedIndex = choices.indexOfFirst { it.id == currentId }.takeIf { it >= 0 } ?: 0

        AlertDialog.Builder(fragment.requireContext())
            .setTitle("Výběr ceníku")
            .setSingleChoiceItems(
                choices.map { it.label }.toTypedArray(),
                selectedIndex
            ) { dialog, which ->
                val choice = choices[which]
                // Blank ids were filtered out above, so only the default entry takes this branch.
                if (choice.id.isNullOrBlank()) {
                    CityguidePrefs.clearReservationOrganization()
                } else {
                    CityguidePrefs.setReservationOrganization(choice.id, choice.label)
                }
                dialog.dismiss()
                // The callback runs after the preference is written and the dialog is dismissed,
                // so it sees the new selection.
                onSelectionChanged()
            }
            .show()
    }

    private fun currentLabel(): String {
        // The label is computed once, when addToolbarItem runs, and a stored name takes priority
        // over the default.
        return CityguidePrefs.reservationOrganizationName ?: defaultLabel()
    }

    private fun defaultLabel(): String {
        // A non-blank token selects the first label; a null result, a null token or a blank token
        // selects the second.
        return if (!NiaPrefs.niaJWTTokenRes?.token.isNullOrBlank()) "Rezident" else "Veřejnost"
    }

    private data class Choice(val id: String?, val label: String)
}
