/*
 * One booking as the reservation service returns it: its state, its dates and times, its slots,
 * payments and price, and snapshots of the contact and rules. Every property is nullable, so the
 * generated adapter accepts any subset of the keys. Dates and times stay strings and the amounts
 * are Doubles, so any parsing or rounding is left to the reader.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationBooking(
    @Json(name = "id") var id: String?,
    @Json(name = "state") var state: String?,
    @Json(name = "note") var note: String?,
    @Json(name = "date_from") var dateFrom: String?,
    @Json(name = "date_to") var dateTo: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
    @Json(name = "cancellation_reason") var cancellationReason: String?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "reservation_venue") var reservationVenue: ReservationVenue?,
    @Json(name = "reservation_slots") var reservationSlots: List<ReservationBookingSlot>?,
    @Json(name = "payments") var payments: List<ReservationPayment>?,
    @Json(name = "contact_snapshot") var contactSnapshot: ReservationContactSnapshot?,
    @Json(name = "rules_snapshot") var rulesSnapshot: ReservationRule?,
    @Json(name = "total_duration_minutes") var totalDurationMinutes: Int?,
    @Json(name = "price_tier_applied") var priceTierApplied: ReservationPriceTier?,
    @Json(name = "price") var price: Double?,
    @Json(name = "subtotal") var subtotal: Double?
)
