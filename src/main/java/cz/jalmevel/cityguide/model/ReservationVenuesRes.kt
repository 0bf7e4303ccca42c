/*
 * Venue list response whose venues arrive under the JSON "body" key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenuesRes(
    @Json(name = "body") var body: List<ReservationVenue>?,
)
