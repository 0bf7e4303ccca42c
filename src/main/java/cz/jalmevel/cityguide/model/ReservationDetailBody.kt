/*
 * Holds one nullable reservation under the JSON key "reservation", decoded by a generated Moshi
 * adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationDetailBody(
    @Json(name = "reservation") var reservation: ReservationBooking?
)
