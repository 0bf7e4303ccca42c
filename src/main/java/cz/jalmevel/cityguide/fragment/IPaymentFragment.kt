/*
 * A single callback with no arguments; no payment details are passed with it.
 */
package cz.jalmevel.cityguide.fragment

// A screen that waits for a payment: told when the payment page returns to the app.
interface IPaymentFragment {
    fun paymentDone()
}
