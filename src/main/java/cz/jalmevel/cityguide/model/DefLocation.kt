/*
 * A latitude and longitude pair; the generated adapter requires both keys, as neither Double is
 * nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DefLocation(
    @Json(name = "lat") var lat: Double,
    @Json(name = "lon") var lon: Double
)
