/*
 * Wraps the Survey2 items read from the JSON "list" key, null when absent.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class Survey2Res (
  @Json(name = "list")
  var list: List<Survey2>? = null
)
