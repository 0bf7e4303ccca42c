/*
 * Holds one nullable JSON "body" field, read and written through a generated Moshi adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewRes(
    @Json(name = "body") var body: ReservationPricePreviewBody?,
)
