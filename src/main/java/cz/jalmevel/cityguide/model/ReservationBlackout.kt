/*
 * Describes a blackout period bounded by dateFrom and dateTo, with a reason, and a text blocks
 * field kept as one raw string.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ReservationBlackout(
    @Json(name = "id") var id: String?,
    @Json(name = "date_from") var dateFrom: Date?,
    @Json(name = "date_to") var dateTo: Date?,
    @Json(name = "reason") var reason: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
    @Json(name = "created") var created: Date?,
    @Json(name = "last_modified") var lastModified: Date?
)
