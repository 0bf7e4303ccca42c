/*
 * Link settings: the target url, its domain and the Android and iOS app identifiers; the generated
 * adapter requires all four keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DynamicLink(
    @Json(name = "url") var url: String,
    @Json(name = "domain") var domain: String,
    @Json(name = "android_package") var androidPackage: String,
    @Json(name = "ios_bundle") var iosBundle: String
)
