/*
 * Minimal user reference with a nullable id and name, made Parcelable by Parcelize for passing
 * between components.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class VoucherUser(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?
) : Parcelable
