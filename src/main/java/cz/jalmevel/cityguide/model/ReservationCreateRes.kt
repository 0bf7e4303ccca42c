/*
 * Moshi-mapped response that nests a ReservationCreateBody under the body key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateRes(
    @Json(name = "body")
    var body: ReservationCreateBody?
)
