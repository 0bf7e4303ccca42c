/*
 * Maps a day-view JSON body onto nullable Kotlin properties, using a Moshi-generated adapter and
 * snake_case keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so callers must null-check them all. Price, hold phase and hold
 * expiry stay as raw strings and are not parsed here.
 */
@JsonClass(generateAdapter = true)
data class ReservationDayViewBody(
    @Json(name = "venue_id") var venueId: String?,
    @Json(name = "rules_info") var rulesInfo: ReservationRule?,
    @Json(name = "price_info") var priceInfo: ReservationPrice?,
    @Json(name = "day_view") var dayView: List<ReservationDayView>?,
    @Json(name = "validation") var validation: ReservationPricePreviewValidation?,
    @Json(name = "price") var price: String?,
    @Json(name = "reservation_id") var reservationId: String?,
    @Json(name = "hold_phase") var holdPhase: String?,
    @Json(name = "hold_expires_at") var holdExpiresAt: String?,
    @Json(name = "reservation") var reservation: ReservationBooking?
)
