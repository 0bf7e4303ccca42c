/*
 * Wraps the reservation detail body under "body", which may come back null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationDetailRes(
    @Json(name = "body") var body: ReservationDetailBody?
)
