/*
 * Describes one reservation time slot at a venue: its date, start and end times, length in
 * minutes, whether it can be picked or is selected, why it is unavailable, and its price and
 * amount as text.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field except unavailableReason is nullable; when the JSON has no unavailable_reason key,
 * the generated adapter keeps the default UNKNOWN.
 */
@JsonClass(generateAdapter = true)
data class ReservationPickableCell(
    @Json(name = "guid") var guid: String?,
    @Json(name = "venue_id") var venueId: String?,
    @Json(name = "date") var date: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
    @Json(name = "duration_minutes") var durationMinutes: Int?,
    @Json(name = "is_pickable") var isPickable: Boolean?,
    @Json(name = "is_selected") var isSelected: Boolean?,
    @Json(name = "unavailable_reason") var unavailableReason: ReservationUnavailableReason = ReservationUnavailableReason.UNKNOWN,
    @Json(name = "price") var price: String?,
    @Json(name = "amount") var amount: String?
)
