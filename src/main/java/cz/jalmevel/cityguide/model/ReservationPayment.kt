/*
 * Decodes one payment record from snake_case JSON; all twelve fields are nullable, and absent keys
 * become null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPayment(
    @Json(name = "id")
    var id: String?,
    @Json(name = "payment_id")
    var paymentId: String?,
    @Json(name = "shop_item_id")
    var shopItemId: String?,
    @Json(name = "order_number")
    var orderNumber: String?,
    @Json(name = "amount")
    var amount: Double?,
    @Json(name = "refund_amount")
    var refundAmount: Double?,
    @Json(name = "currency")
    var currency: String?,
    @Json(name = "payer_id")
    var payerId: String?,
    @Json(name = "payment_state")
    var paymentState: Int?,
    @Json(name = "payment_state_text")
    var paymentStateText: String?,
    @Json(name = "created")
    var created: String?,
    @Json(name = "last_modified")
    var lastModified: String?
)
