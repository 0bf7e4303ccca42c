/*
 * Request body for a price preview that lists slot picks. Reservation id and organization default
 * to null, so callers may leave them out.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewReq(@Json(name="slot_picks") var slotPicks : List<ReservationPricePreviewSlotPick>?,
    @Json(name="reservation_id") var reservationId : String? = null,
    @Json(name="organization") var organization: String? = null)
