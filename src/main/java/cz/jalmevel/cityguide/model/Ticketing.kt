/*
 * Ticketing options parsed by generated Moshi code; the four non-null flags have no defaults, so a
 * missing one fails parsing, while both texts may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Ticketing(
    @Json(name = "has_email") var hasEmail: Boolean,
    @Json(name = "has_phone_number") var hasPhoneNumber: Boolean,
    @Json(name = "phone_number_required") var phoneNumberRequired: Boolean,
    @Json(name = "has_profi") var hasProfi: Boolean,
    @Json(name = "info_text") var infoText: String?,
    @Json(name = "photo_warning_text") var photoWarningText: String?,
)
