/*
 * App-wide settings: the mpp_base_url, the default_location as a DefLocation and the customer id;
 * the generated adapter requires all three keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class General(
    @Json(name = "mpp_base_url") var mppBaseUrl: String,
    @Json(name = "default_location") var defaultLocation: DefLocation,
    @Json(name = "customer_id") var customerId: String
)
