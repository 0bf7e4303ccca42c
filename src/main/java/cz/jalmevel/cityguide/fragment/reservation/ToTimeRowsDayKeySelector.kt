/*
 * Returns a slot range's day key as a comparison key, replacing a missing key with an empty string
 * rather than null.
 */
package cz.jalmevel.cityguide.fragment.reservation

private object ToTimeRowsDayKeySelector : Function1<ReservationBookingDetailFragment.SlotTimeRange, Comparable<*>?> {
    override fun invoke(it: ReservationBookingDetailFragment.SlotTimeRange): Comparable<*>? = it.dayKey ?: ""
}
