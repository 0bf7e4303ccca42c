/*
 * Carries a token and a device name under snake_case keys, both nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NotificationUpdateReq(
    @Json(name = "token") var token: String?,
    @Json(name = "device_name") var deviceName: String?
)
