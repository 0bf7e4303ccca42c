package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Card(
    @Json(name = "id") var id: String?,
    @Json(name = "card_type") var cardType: CardType?,
    @Json(name = "title") var title: String?,
    @Json(name = "icon_url") var iconUrl: String?,
    @Json(name = "background_image") var backgroundImage: String?,
    @Json(name = "color") var color: String?,
    @Json(name = "text_color") var textColor: String?
)
