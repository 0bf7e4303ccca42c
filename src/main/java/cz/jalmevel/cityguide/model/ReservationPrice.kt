/*
 * Models a price entry tied to a reservation venue and an organization, with a price, a maximum
 * day price, tier, currency and a validity window.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Prices arrive here as Double, while the dates stay as unparsed strings; every field is nullable,
 * so a missing key decodes to null.
 */
@JsonClass(generateAdapter = true)
data class ReservationPrice(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_venue") var reservationVenue: ReservationPriceVenue?,
    @Json(name = "organization") var organization: ReservationOrganization?,
    @Json(name = "price") var price: Double?,
    @Json(name = "max_day_price") var maxDayPrice: Double?,
    @Json(name = "tier") var tier: String?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "valid_from") var validFrom: String?,
    @Json(name = "valid_to") var validTo: String?,
    @Json(name = "created") var created: String?,
    @Json(name = "last_modified") var lastModified: String?
)
