/*
 * Maps the lowercase JSON venue type strings to enum constants for Moshi.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class ReservationVenueType {
    @Json(name = "sports")
    SPORTS,

    @Json(name = "cultural")
    CULTURAL,

    @Json(name = "unknown")
    UNKNOWN
}
