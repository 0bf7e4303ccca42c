/*
 * The reservation service's base URL and its enabled switch; both keys are required.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Reservation(
    @Json(name = "base_url") var baseUrl: String,
    @Json(name = "enabled") var enabled: Boolean
)
