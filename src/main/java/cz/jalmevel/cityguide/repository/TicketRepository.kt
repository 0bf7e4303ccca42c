/*
 * Builds three Ticketing Profi requests, each wrapped in its own NetworkOnlyResource and returned
 * as LiveData of Resource. Sign-in goes through CityguideClient.loginTicketInstance, while the
 * ticket list and edits use ticketProfiInstance.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketRes

// Ticketing Profi: sign-in, the signed-in user's tickets and their changes.
object TicketRepository {

    fun loginTicketingProfi(req: TicketProfiLoginReq): LiveData<Resource<TicketProfiLoginRes>> =
        object : NetworkOnlyResource<TicketProfiLoginRes>() {
            override fun createCall() = CityguideClient.loginTicketInstance.loginTicketingProfi(req)
        }.asLiveData()

    fun tickets(): LiveData<Resource<TicketListRes>> =
        object : NetworkOnlyResource<TicketListRes>() {
            override fun createCall() = CityguideClient.ticketProfiInstance.getTickets()
        }.asLiveData()

    /**
     * The id picks the ticket, the draft is sent as its new content, and the answer is the
     * resulting TicketRes.
     */
    fun editTicket(id: String, draft: TicketDraft): LiveData<Resource<TicketRes>> =
        object : NetworkOnlyResource<TicketRes>() {
            override fun createCall() = CityguideClient.ticketProfiInstance.editTicket(id, draft)
        }.asLiveData()
}
