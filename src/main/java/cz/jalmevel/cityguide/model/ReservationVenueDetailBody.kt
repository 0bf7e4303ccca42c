/*
 * Payload of a venue detail response that groups the venue with its availabilities, its price list
 * and a displayed price and tier, all nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenueDetailBody(
    @Json(name = "reservation_venue") var reservationVenue: ReservationVenueDetail?,
    @Json(name = "reservation_availabilities") var reservationAvailabilities: List<ReservationAvailability>?,
    @Json(name = "reservation_prices") var reservationPrices: List<ReservationPrice>?,
    @Json(name = "displayed_price_tier") var displayedPriceTier: ReservationPriceTier?,
    @Json(name = "displayed_price") var displayedPrice: Double?
)
