/*
 * A voucher as its JSON gives it: its status, redemption limits, partner, display colors and an
 * optional external redeem button. redeemedAt and expiresAt are java.util.Date, so the Moshi
 * instance that reads a voucher needs a Date adapter registered, while validTo stays text. maxUses
 * and uses are plain counts, and every field is nullable. @Parcelize lets a voucher travel between
 * screens in a Bundle.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

import java.util.Date

@Parcelize
data class Voucher(
    @Json(name = "id") var id: String?,
    @Json(name = "title") var title: String?,
    @Json(name = "status") var status: VoucherStatus?,
    @Json(name = "allow_self_redeem") var allowSelfRedeem: Boolean?,
    @Json(name = "qr_code_scheme") var qrCodeScheme: String?,
    @Json(name = "totp_secret") var totpSecret: String?,
    @Json(name = "code") var code: String?,
    @Json(name = "redeemed_at") var redeemedAt: Date?,
    @Json(name = "partner") var partner: VoucherPartner?,
    @Json(name = "expires_at") var expiresAt: Date?,
    @Json(name = "valid_to") var validTo: String?,
    @Json(name = "usage_mode") var usageMode: UsageMode?,
    @Json(name = "max_uses") var maxUses: Int?,
    @Json(name = "uses") var uses: Int?,
    @Json(name = "external_redeem_button_url") var externalRedeemButtonUrl: String?,
    @Json(name = "external_redeem_button_title") var externalRedeemButtonTitle: String?,
    @Json(name = "external_redeem_button_subtitle") var externalRedeemButtonSubtitle: String?,
    @Json(name = "external_redeem_button_icon_url") var externalRedeemButtonIconUrl: String?,
    @Json(name = "description") var description: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
    @Json(name = "color") var color: String?,
    @Json(name = "text_color") var textColor: String?,
    @Json(name = "icon_url") var iconUrl: String?
) : Parcelable
