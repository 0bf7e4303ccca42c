/*
 * Holds a status string and nullable error messages from JSON; neither is interpreted here.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewValidation(
    @Json(name = "status") var status: String?,
    @Json(name = "errors") var errors: List<String>?,
)
