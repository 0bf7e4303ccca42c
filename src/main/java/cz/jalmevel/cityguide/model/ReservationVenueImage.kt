/*
 * Moshi codegen model of one venue image; every field is nullable, so absent JSON keys yield null
 * instead of errors.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenueImage(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "url") var url: String?,
    @Json(name = "sort_index") var sortIndex: Int?,
    @Json(name = "created") var created: String?,
)
