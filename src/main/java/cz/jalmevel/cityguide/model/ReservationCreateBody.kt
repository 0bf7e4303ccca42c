/*
 * Moshi-mapped body of a reservation-create response, which pairs a ReservationBooking with a
 * payment id and a URL.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateBody(
    @Json(name = "reservation")
    var reservation: ReservationBooking?,

    @Json(name = "payment_id")
    var paymentId: String?,

    @Json(name = "url")
    var url: String?
)
