/*
 * Moshi-mapped JSON shape for one calendar day: whether it can be booked, plus an optional reason.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCalendarDayAvailability(
    @Json(name = "available")
    var available: Boolean?,

    @Json(name = "reason")
    var reason: String?
)
