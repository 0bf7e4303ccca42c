/*
 * Moshi-bound holder of a person's id and name, either of which may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPerson(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?
)
