/*
 * One page of vouchers with its Paging info; either may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class VouchersRes(@Json(name = "vouchers") var vouchers: List<Voucher>?, @Json(name = "paging") var paging: Paging?)
