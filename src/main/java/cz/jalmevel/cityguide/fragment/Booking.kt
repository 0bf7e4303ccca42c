/*
 * Every field stays null until set, and BookingFragment sends null fields as empty form parts.
 */
package cz.jalmevel.cityguide.fragment

// The booking form's state, as sendBooking sends it.
class Booking {
    var cinnostID: String? = null
    var poboID: String? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var day: String? = null
    var time: String? = null
}
