/*
 * A list of marketplace items with the section's action and filter settings.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MPItemsResponse(
    var items: List<MPItem>? = null,
    @Json(name = "basic_conf") var basicConf: MPBasicConf? = null,
    @Json(name = "filter_conf") var filterConf: MPFilterConf? = null
)
