/*
 * Maps the JSON usage mode strings "single" and "reusable" to enum constants.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class UsageMode {
    @Json(name = "single")
    SINGLE,

    @Json(name = "reusable")
    REUSABLE
}
