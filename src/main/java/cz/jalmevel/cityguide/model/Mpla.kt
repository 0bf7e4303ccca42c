/*
 * The two base URLs of the MPLA service; the generated adapter requires both keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Mpla(
    @Json(name = "base_url") var baseUrl: String,
    @Json(name = "payment_base_url") var paymentBaseUrl: String
)
