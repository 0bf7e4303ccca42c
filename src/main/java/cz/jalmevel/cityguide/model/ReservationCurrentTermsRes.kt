/*
 * Wraps the terms record found under the JSON key body, possibly null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCurrentTermsRes(
    @Json(name = "body")
    var body: ReservationCurrentTermsBody?
)
