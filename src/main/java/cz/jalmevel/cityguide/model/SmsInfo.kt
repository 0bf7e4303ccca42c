/*
 * Both values are nullable and mutable, null until a caller sets them.
 */
package cz.jalmevel.cityguide.model

// An SMS payment (SMS_PAYMENT attribute): the text to send and the number.
class SmsInfo {
    var text: String? = null
    var phone: String? = null
}
