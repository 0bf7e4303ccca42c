/*
 * Lists the profi user's tickets. Each value posted to reload starts a new
 * TicketRepository.tickets() load, and loading, categories and filteredTickets derive from its
 * answer. filteredTickets reapplies selectedStatuses on each new answer or selection.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketStatus

// The signed-in profi user's tickets, reloaded on demand and filtered by their state.
class TicketProfiListViewModel : ViewModel() {
    val reload = MutableLiveData<Boolean>()
    /**
     * switchMap drops the previous load when reload fires again, so the posted value serves only
     * as a trigger.
     */
    val ticketsRes: LiveData<Resource<TicketListRes>> = reload.switchMap { TicketRepository.tickets() }

    // The states shown; all when empty.
    val selectedStatuses = MutableLiveData<Set<TicketStatus>>(emptySet())
    /**
     * True exactly when at least one status is selected.
     */
    val isFilterChecked = MediatorLiveData<Boolean>().apply { addSource(selectedStatuses) { value = it.isNotEmpty() } }
    val shouldZoomeMap = hashMapOf<String, Boolean>()

    val loading = MediatorLiveData<Boolean>().apply { addSource(ticketsRes) { value = it.status == Status.LOADING } }
    val categories = MediatorLiveData<List<TicketCategory>>().apply {
        // Keeps the last categories when an answer carries none.
        addSource(ticketsRes) { res -> res.data?.body?.ticketCategoriesList?.let { value = it } }
    }

    val filteredTickets = MediatorLiveData<List<Ticket>>().apply {
        val update = {
            ticketsRes.value?.data?.body?.ticketsList?.let { tickets ->
                val statuses = selectedStatuses.value.orEmpty()
                // An empty selection shows every ticket.
                value = tickets.filter { statuses.isEmpty() || it.ticketStatus() in statuses }
            }
        }
        addSource(ticketsRes) { update() }
        addSource(selectedStatuses) { update() }
    }
}
