/*
 * Five mutable nullable strings, the amount included, so no number parsing happens here.
 */
package cz.jalmevel.cityguide.model

import java.io.Serializable

// A QR payment (QR_CODE attribute): the account and what the Czech QR payment string carries.
class PaymentInfo : Serializable {
    var account: String? = null
    var amount: String? = null
    var currency: String? = null
    var vs: String? = null
    var message: String? = null
}
