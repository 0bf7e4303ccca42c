/*
 * Generated Moshi adapters map the snake_case keys onto mutable properties; every property and
 * list entry is nullable, so a missing key or a JSON null parses as null.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// A group of push categories in the notification settings; bitIndex is the category's bit in the push tags.
@JsonClass(generateAdapter = true)
data class PushCategoryGroupNew(
    @Json(name = "group_name") var groupName: String?,
    @Json(name = "group_with_check") var groupWithCheck: Boolean?,
    @Json(name = "expandable") var expandable: Boolean?,
    @Json(name = "push_categories") var pushCategories: List<PushCategory?>?
) {
    /**
     * The nested type gets its own generated adapter, used for each push_categories entry.
     */
    @JsonClass(generateAdapter = true)
    data class PushCategory(
        @Json(name = "name") var name: String?,
        @Json(name = "bit_index") var bitIndex: Int?
    )
}
