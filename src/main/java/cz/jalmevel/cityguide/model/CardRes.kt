/*
 * Wraps a single card under the JSON key "card"; null when the key is absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class CardRes(@Json(name = "card") var card: Card?)
