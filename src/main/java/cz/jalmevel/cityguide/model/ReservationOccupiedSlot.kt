/*
 * Holds one occupied reservation slot, decoded by Moshi from snake_case keys; every field is
 * nullable, so absent keys become null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ReservationOccupiedSlot(
    @Json(name = "id")
    var id: String?,
    @Json(name = "reservation_id")
    var reservationId: String?,
    @Json(name = "start_at")
    var startAt: Date?,
    @Json(name = "end_at")
    var endAt: Date?,
    @Json(name = "amount")
    var amount: Double?,
    @Json(name = "currency")
    var currency: String?,
    @Json(name = "reservation_state")
    var reservationState: String?
)
