/*
 * Carries slot picks, an organization and a reservation id as snake_case JSON, through a
 * Moshi-generated adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so callers set only the fields they need.
 */
@JsonClass(generateAdapter = true)
data class ReservationDayViewReq(
    @Json(name = "slot_picks") var slotPicks: List<ReservationPricePreviewSlotPick>? = null,
    @Json(name = "organization") var organization: String? = null,
    @Json(name = "reservation_id") var reservationId: String? = null
)
