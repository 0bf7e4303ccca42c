/*
 * Shows a ticket and, when it was built as editable, one button for each other state; a tap sends
 * a status edit through the repository. The ticket, the editable flag and the category list all
 * come from the arguments set by newInstance, and showData reads them and fills the widget list
 * once. When hosted inside another fragment, it stays out of the toolbar and the navigation. After
 * a successful change it asks a parent TicketProfiMapFragment to refresh, and the state shown here
 * is not rebuilt by this fragment.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketStatus
import cz.jalmevel.et_kutils.toast

// A ticket in the map's bottom sheet: its state and category; a profi user moves it to another state.
class TicketDetailFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Read from the arguments on first use; the !! means the fragment must be created through
     * newInstance.
     */
    private val ticket by lazy { requireArguments().getParcelable<Ticket>(TICKET)!! }

    // In a map's bottom sheet the map keeps its own toolbar and menu.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(parentFragment == null)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // Only a detail without a parent fragment sets up the activity's navigation.
        if (parentFragment == null) super.prepareNavigation(activity)
    }

    override fun showData() {
        val categories = requireArguments().getParcelableArrayList<TicketCategory>(CATEGORIES).orEmpty()
        val model = cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel()
        model.add(W.detailHeaderWidget("Tiket ${ticket.id}"))
        model.add(W.baseTextWidget("Stav: ${statusTitle(ticket.ticketStatus())}").apply { textColor = ticket.ticketStatus()?.color })
        // The category row is left out when no category matches the ticket's categoryId, which
        // includes the case of an empty list.
        categories.firstOrNull { it.id == ticket.categoryId }?.let { model.add(W.baseTextWidget("Kategorie: ${it.name}")) }
        if (requireArguments().getBoolean(EDITABLE)) {
            // Every state except the current one gets a button; when the current state is null,
            // all of them do.
            TicketStatus.values().filter { it != ticket.ticketStatus() }.forEach { status ->
                model.add(W.basicButtonWidget().apply {
                    title = "Změnit stav: ${statusTitle(status)}"
                    tintColor = status.color
                    setOnClickListener { changeStatus(status) }
                })
            }
        }
        w.adapter?.updateData(model)
    }

    private fun changeStatus(status: TicketStatus) {
        // ticket.id must not be null here. The observer skips loading updates and acts once on the
        // finished result.
        TicketRepository.editTicket(ticket.id!!, TicketDraft(status = status.name)).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) return@observeOnceWhenFinished
            if (res.status == Status.SUCCESS) {
                toast(this, "Stav změněn")
                (parentFragment as? TicketProfiMapFragment)?.refreshRefreshableData()
            } else context?.showOkDialog("Chyba", res.message ?: "")
        }
    }

    companion object {
        private const val TICKET = "TICKET"
        private const val EDITABLE = "EDITABLE"
        private const val CATEGORIES = "CATEGORIES"

        /**
         * The filter dialog uses this to label its choices; a null state reads as unknown.
         */
        fun statusTitle(status: TicketStatus?) = when (status) {
            TicketStatus.NEW -> "Nový"
            TicketStatus.IN_PROGRESS -> "V řešení"
            TicketStatus.RESOLVED -> "Vyřešený"
            TicketStatus.REJECTED -> "Zamítnutý"
            null -> "Neznámý"
        }

        fun newInstance(ticket: Ticket, editable: Boolean, categories: List<TicketCategory>?) = TicketDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(TICKET, ticket)
                putBoolean(EDITABLE, editable)
                // A null category list is stored as an empty one, so showData always finds a list.
                putParcelableArrayList(CATEGORIES, ArrayList(categories.orEmpty()))
            }
        }
    }
}
