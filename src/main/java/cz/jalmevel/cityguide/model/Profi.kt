/*
 * Holds two boolean comment settings that Moshi's generated adapter reads from and writes to JSON.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Neither field has a default, so JSON lacking either key fails to parse.
 */
@JsonClass(generateAdapter = true)
data class Profi (
    @Json(name = "close_on_comment")
    var closeOnComment: Boolean,
    @Json(name = "has_public_comments")
    var hasPublicComments: Boolean
)
