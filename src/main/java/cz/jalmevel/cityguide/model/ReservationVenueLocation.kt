/*
 * A venue's place name and coordinates, each nullable, so a venue without a position still parses.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenueLocation(
    @Json(name = "place") var place: String?,
    @Json(name = "latitude") var latitude: Double?,
    @Json(name = "longitude") var longitude: Double?
)
