/*
 * One versioned revision of a venue's reservation terms, with its change reason.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * created stays a raw string, and reservationVenue parses as a nested object.
 */
@JsonClass(generateAdapter = true)
data class ReservationTerm(
    @Json(name = "id")                 var id: String?,
    @Json(name = "reservation_venue")  var reservationVenue: ReservationVenue?,
    @Json(name = "version")            var version: Int?,
    @Json(name = "change_reason")      var changeReason: String?,
    @Json(name = "created")            var created: String?,
)
