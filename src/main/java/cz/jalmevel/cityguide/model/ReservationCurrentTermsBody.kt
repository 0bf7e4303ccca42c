/*
 * Holds one terms record decoded by Moshi, with each snake_case JSON key mapped to a mutable
 * property; created and last_modified stay raw strings, unparsed.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No property has a default, but all are nullable, so any absent key decodes to null.
 */
@JsonClass(generateAdapter = true)
data class ReservationCurrentTermsBody(
    @Json(name = "id")
    var id: String?,

    @Json(name = "reservation_venue")
    var reservationVenue: ReservationVenue?,

    @Json(name = "created_by")
    var createdBy: ReservationOrganization?,

    @Json(name = "version")
    var version: Int?,

    @Json(name = "content")
    var content: String?,

    @Json(name = "text_blocks")
    var textBlocks: String?,

    @Json(name = "change_reason")
    var changeReason: String?,

    @Json(name = "created")
    var created: String?,

    @Json(name = "last_modified")
    var lastModified: String?,
)
