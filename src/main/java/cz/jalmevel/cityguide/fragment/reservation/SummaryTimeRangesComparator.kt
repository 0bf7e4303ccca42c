/*
 * Sorts time ranges ascending by start, the same ordering MergedTimeRangesComparator uses.
 */
package cz.jalmevel.cityguide.fragment.reservation

private class SummaryTimeRangesComparator : Comparator<ReservationTimeSlotsFragment.TimeRange> {
    override fun compare(
        first: ReservationTimeSlotsFragment.TimeRange,
        second: ReservationTimeSlotsFragment.TimeRange
    ): Int = compareValues(first.start, second.start)
}
