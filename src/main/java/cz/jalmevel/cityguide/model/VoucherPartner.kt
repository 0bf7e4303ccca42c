/*
 * Parcelize makes this partner record Parcelable for passing in Bundles; textBlocks is kept as a
 * single raw string.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class VoucherPartner(

    @Json(name = "id")
    var id: String?,

    @Json(name = "name")
    var name: String?,

    @Json(name = "text_blocks")
    var textBlocks: String?,

    ) : Parcelable
