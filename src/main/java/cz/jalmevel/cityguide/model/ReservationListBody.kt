/*
 * Carries a list of reservations and a list of string tags. Either list may be null, not just
 * empty.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationListBody(
    @Json(name = "reservations_list") var reservationsList: List<ReservationBooking>?,
    @Json(name = "tags_list") var tagsList: List<String>?
)
