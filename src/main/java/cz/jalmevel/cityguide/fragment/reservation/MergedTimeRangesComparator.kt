/*
 * Sorts time ranges ascending by start, using the natural ordering of the start values.
 */
package cz.jalmevel.cityguide.fragment.reservation

private class MergedTimeRangesComparator : Comparator<ReservationTimeSlotsFragment.TimeRange> {
    override fun compare(
        first: ReservationTimeSlotsFragment.TimeRange,
        second: ReservationTimeSlotsFragment.TimeRange
    ): Int = compareValues(first.start, second.start)
}
