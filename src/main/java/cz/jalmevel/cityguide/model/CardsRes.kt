/*
 * Maps a JSON response holding a card list and a list of voucher strings; either list is null when
 * absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class CardsRes(@Json(name = "cards_list") var cardsList: List<Card>?,
                    @Json(name = "vouchers_list") var vouchersList: List<String>?)
