/*
 * Wraps the pay response, exposing its JSON "body" as a nullable ReservationPayBody.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPayRes(
    @Json(name = "body")
    var body: ReservationPayBody?
)
