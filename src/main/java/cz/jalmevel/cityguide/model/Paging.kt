/*
 * Maps page number, page size and count; each is null when the JSON omits it.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Paging(@Json(name = "page") var page: Int?, @Json(name = "page_size") var pageSize: Int?, @Json(name = "count") var count: Int?)
