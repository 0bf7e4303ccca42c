/*
 * Represents one booked slot of a reservation: its start time, end time and state are kept as raw
 * strings, and its price as an amount plus a currency.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationBookingSlot(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_id") var reservationId: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
    @Json(name = "amount") var amount: Double?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "reservation_state") var reservationState: String?
)
