/*
 * Moshi model for one venue summary; its generated adapter maps snake_case keys to nullable
 * properties, so missing or null keys become null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenue(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "venue_type") var venueType: ReservationVenueType?,
    @Json(name = "status") var status: String?,
    @Json(name = "thumbnail") var thumbnail: ReservationVenueImage?
)
