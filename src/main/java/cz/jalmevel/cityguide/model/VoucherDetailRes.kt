/*
 * Detail response wrapper holding the voucher found under the "voucher" key, or null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class VoucherDetailRes(
    @Json(name = "voucher") var voucher: Voucher?,
)
