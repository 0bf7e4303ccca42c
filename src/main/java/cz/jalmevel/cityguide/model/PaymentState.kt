/*
 * Enum with a single constant, UNKNOWN; every PaymentState value is that one.
 */
package cz.jalmevel.cityguide.model

enum class PaymentState {
    UNKNOWN
}
