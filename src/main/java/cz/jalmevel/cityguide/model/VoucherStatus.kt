/*
 * Voucher status values mapped from lowercase JSON strings. localizedTitle gives each status a
 * Czech display label, and UNKNOWN yields an empty string rather than a label.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

// Enum pro status
enum class VoucherStatus {
    @Json(name = "active")
    ACTIVE,

    @Json(name = "redeemed")
    REDEEMED,

    @Json(name = "expired")
    EXPIRED,

    @Json(name = "created")
    CREATED,

    @Json(name = "unknown")
    UNKNOWN;

    val localizedTitle: String
        get() = when (this) {
            ACTIVE -> "Aktivní"
            REDEEMED -> "Uplatněn"
            EXPIRED -> "Vypršený"
            CREATED -> "Vytvořený"
            UNKNOWN -> ""
        }
}
