/*
 * Describes one day's reservation state decoded by Moshi: availability, a max date, and lists of
 * opening hours, blackouts, occupied slots and pickable cells.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only unavailableReason has a default, so an absent key yields UNKNOWN; the two Date fields need
 * a Date adapter added to Moshi.
 */
@JsonClass(generateAdapter = true)
data class ReservationDayView(
    @Json(name = "date")
    var date: java.util.Date?,

    @Json(name = "available")
    var available: Boolean?,

    @Json(name = "unavailable_reason")
    var unavailableReason: ReservationUnavailableReason = ReservationUnavailableReason.UNKNOWN,

    @Json(name = "max_date")
    var maxDate: java.util.Date?,

    @Json(name = "opening_hours")
    var openingHours: List<ReservationAvailability>?,

    @Json(name = "blackouts")
    var blackouts: List<ReservationBlackout>?,

    @Json(name = "occupied_slots")
    var occupiedSlots: List<ReservationOccupiedSlot>?,

    @Json(name = "pickable_cells")
    var pickableCells: List<ReservationPickableCell>?
)
