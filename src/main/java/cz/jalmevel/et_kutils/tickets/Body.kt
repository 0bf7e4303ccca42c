/*
 * Holds one ticket, read by Moshi from the JSON "ticket" key.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class Body (
  @Json(name = "ticket")
  var ticket: Ticket?
)
