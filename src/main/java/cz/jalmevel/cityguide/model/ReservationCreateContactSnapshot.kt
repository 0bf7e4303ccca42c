/*
 * Moshi-mapped name, email and phone that ReservationCreateDraft sends under its contact_snapshot
 * key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateContactSnapshot(
    @Json(name = "name")
    var name: String?,

    @Json(name = "email")
    var email: String?,

    @Json(name = "phone")
    var phone: String?
)
