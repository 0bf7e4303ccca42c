/*
 * Moshi decodes the response's JSON "body" object into this wrapper, and body may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationMyOrganizationsRes(
    @Json(name = "body")
    var body: ReservationMyOrganizationsBody?
)
