/*
 * Moshi-mapped reservation draft that names a venue and a term by id and carries slot picks, a
 * contact snapshot, a terms-acceptance time string and a note; ReservationCreateReq wraps it.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateDraft(
    @Json(name = "reservation_venue_id")
    var reservationVenueId: String?,

    @Json(name = "reservation_term_id")
    var reservationTermId: String?,

    @Json(name = "slot_picks")
    var slotPicks: List<ReservationPricePreviewSlotPick>?,

    @Json(name = "contact_snapshot")
    var contactSnapshot: ReservationCreateContactSnapshot?,

    @Json(name = "terms_accepted_at")
    var termsAcceptedAt: String?,

    @Json(name = "note")
    var note: String?
)
