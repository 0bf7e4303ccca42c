/*
 * Moshi-mapped request that wraps a ReservationCreateDraft under the reservation key, next to a
 * redirect_url string.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateReq(
    @Json(name = "reservation")
    var reservation: ReservationCreateDraft?,

    @Json(name = "redirect_url")
    var redirectUrl: String?
)
