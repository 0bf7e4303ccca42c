/*
 * Wraps a day-view body under the JSON key "body", which may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationDayViewRes(
    @Json(name = "body") var body: ReservationDayViewBody?
)
