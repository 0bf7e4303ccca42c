/*
 * Holds a payment_id and a url from the pay response, and Moshi leaves either null when the key is
 * absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPayBody(
    @Json(name = "payment_id")
    var paymentId: String?,
    @Json(name = "url")
    var url: String?
)
