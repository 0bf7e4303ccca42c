/*
 * Moshi model for a venue's full detail, covering contact data, location, images and its
 * reservation rule, beyond the summary's fields.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Every property is nullable, so a missing key yields null rather than an error; Moshi has no
 * built-in java.util.Date adapter, so created and lastModified parse only if the Moshi instance
 * supplies one.
 */
@JsonClass(generateAdapter = true)
data class ReservationVenueDetail(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "description") var description: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
    @Json(name = "venue_type") var venueType: ReservationVenueType?,
    @Json(name = "status") var status: String?,
    @Json(name = "contact_name") var contactName: String?,
    @Json(name = "contact_email") var contactEmail: String?,
    @Json(name = "contact_phone") var contactPhone: String?,
    @Json(name = "enabled") var enabled: Boolean?,
    @Json(name = "thumbnail") var thumbnail: ReservationVenueImage?,
    @Json(name = "location") var location: ReservationVenueLocation?,
    @Json(name = "images") var images: List<ReservationVenueImage>?,
    @Json(name = "reservation_rule") var reservationRule: ReservationRule?,
    @Json(name = "created") var created: Date?,
    @Json(name = "last_modified") var lastModified: Date?
)
