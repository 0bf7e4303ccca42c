/*
 * Returns a slot range's start text as a comparison key, passing a null start text through
 * unchanged.
 */
package cz.jalmevel.cityguide.fragment.reservation

private object ToTimeRowsStartTextSelector : Function1<ReservationBookingDetailFragment.SlotTimeRange, Comparable<*>?> {
    override fun invoke(it: ReservationBookingDetailFragment.SlotTimeRange): Comparable<*>? = it.startText
}
