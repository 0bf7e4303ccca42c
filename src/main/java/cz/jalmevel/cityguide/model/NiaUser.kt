/*
 * The user's profile and postal address as the JSON carries them. Every field is nullable, so a
 * partial profile or a missing address still parses. The address parts stay separate strings, and
 * the post code keeps the property name post_code.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

// The signed-in resident as NIA names them.
data class NiaUser(
    @Json(name = "name") var name: String?,
    @Json(name = "email") var email: String?,
    @Json(name = "date_of_birth") var dateOfBirth: String?,
    @Json(name = "address") var address: NiaAddress?
)

data class NiaAddress(
    @Json(name = "thoroughfare") var thoroughfare: String?,
    @Json(name = "area") var area: String?,
    @Json(name = "locator_designator") var locatorDesignator: String?,
    @Json(name = "post_name") var postName: String?,
    @Json(name = "post_code") var post_code: String?
)
