/*
 * A card as its JSON gives it: each @Json name maps a snake_case key to a property. Every property
 * is nullable, so a missing key leaves null, and the last six default to null. @Parcelize lets a
 * card be put into an Intent or Bundle between screens.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class Card(
    @Json(name = "id") var id: String?,
    @Json(name = "card_type") var cardType: CardType?,
    @Json(name = "title") var title: String?,
    @Json(name = "icon_url") var iconUrl: String?,
    @Json(name = "background_image") var backgroundImage: String?,
    @Json(name = "color") var color: String?,
    @Json(name = "text_color") var textColor: String?,
    @Json(name = "dialog_title") var dialogTitle: String? = null,
    @Json(name = "dialog_text_blocks") var dialogTextBlocks: String? = null,
    @Json(name = "card_number") var cardNumber: String? = null,
    @Json(name = "totp_secret") var totpSecret: String? = null,
    @Json(name = "qr_code_scheme") var qrCodeScheme: String? = null,
    @Json(name = "text_blocks") var textBlocks: String? = null
) : Parcelable
