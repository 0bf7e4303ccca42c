/*
 * Top-level calendar response whose nullable body holds the availability map one level down.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationAvailabilityCalendarRes(
    @Json(name = "body") var body: ReservationAvailabilityCalendarBody?
)
