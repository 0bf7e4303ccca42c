/*
 * Lists three price tiers, each with a lowercase JSON name and a Czech display label.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class ReservationPriceTier {
    @Json(name = "public")
    PUBLIC,

    @Json(name = "resident")
    RESIDENT,

    @Json(name = "organization")
    ORGANIZATION,
    ;

    val text: String
        get() = when (this) {
            PUBLIC -> "Veřejnost"
            RESIDENT -> "Rezident"
            ORGANIZATION -> "Organizace"
        }

    companion object {
        fun fromApiValue(value: String?): ReservationPriceTier? {
            // Trims and lowercases first, so " Resident " yields RESIDENT; null, blank or
            // unrecognised input returns null instead of throwing.
            return when (value?.trim()?.lowercase()) {
                "public" -> PUBLIC
                "resident" -> RESIDENT
                "organization" -> ORGANIZATION
                else -> null
            }
        }
    }
}
