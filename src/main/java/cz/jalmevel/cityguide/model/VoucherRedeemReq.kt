/*
 * Redeem request body: the voucher id is mandatory, while the description and TOTP code are
 * optional.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class VoucherRedeemReq(
    @Json(name = "id") var id: String,
    @Json(name = "redeem_description") var redeemDescription: String?,
    @Json(name = "totp") var totp: String?,
)
