/*
 * Moshi-mapped contact record that holds a contact_-prefixed name, email and phone next to an
 * unprefixed name, email and phone.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable and has no default, so a key missing from the JSON decodes as null.
 */
@JsonClass(generateAdapter = true)
data class ReservationContactSnapshot(
    @Json(name = "contact_name")
    var contactName: String?,

    @Json(name = "contact_email")
    var contactEmail: String?,

    @Json(name = "contact_phone")
    var contactPhone: String?,

    @Json(name = "name")
    var name: String?,

    @Json(name = "email")
    var email: String?,

    @Json(name = "phone")
    var phone: String?
)
