/*
 * Top-level envelope whose only content is the detail payload under "body".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenueDetailRes(
    @Json(name = "body") var body: ReservationVenueDetailBody?
)
