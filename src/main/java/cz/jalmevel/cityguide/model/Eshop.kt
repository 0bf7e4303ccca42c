/*
 * Whether the e-shop is switched on; the generated adapter requires the enabled key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Eshop(
    @Json(name = "enabled") var enabled: Boolean
)
