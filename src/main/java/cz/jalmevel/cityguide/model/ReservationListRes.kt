/*
 * Wraps the reservation list body under the JSON key "body".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationListRes(
    @Json(name = "body") var body: ReservationListBody?
)
