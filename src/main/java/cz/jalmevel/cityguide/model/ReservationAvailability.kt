/*
 * Holds one availability entry of a reservation venue, read from snake_case JSON keys by a
 * Moshi-generated adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi has no built-in Date adapter, so the Moshi instance that reads these must supply one.
 */
@JsonClass(generateAdapter = true)
data class ReservationAvailability(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_venue_id") var reservationVenueId: String?,
    @Json(name = "day_of_week") var dayOfWeek: Int?,
    @Json(name = "specific_date") var specificDate: Date?,
    @Json(name = "time_from") var timeFrom: String?,
    @Json(name = "time_to") var timeTo: String?,
    @Json(name = "is_all_day") var isAllDay: Boolean? = null,
    @Json(name = "created") var created: Date?,
    @Json(name = "last_modified") var lastModified: Date?
)
