/*
 * Orders selected cells by date first, then by cell start time, taking the time order from the
 * fragment's toSortableTimeValue.
 */
package cz.jalmevel.cityguide.fragment.reservation

private class SelectedCellTimeComparator(
    private val selectedCellDateComparator: Comparator<ReservationTimeSlotsFragment.SelectedCell>,
    private val fragment: ReservationTimeSlotsFragment
) : Comparator<ReservationTimeSlotsFragment.SelectedCell> {
    override fun compare(
        first: ReservationTimeSlotsFragment.SelectedCell,
        second: ReservationTimeSlotsFragment.SelectedCell
    ): Int {
        val dateCompare = selectedCellDateComparator.compare(first, second)
        // Start time only breaks ties, so cells on different dates are never compared by time.
        if (dateCompare != 0) return dateCompare

        val firstMinutes = fragment.toSortableTimeValue(first.cell.startAt)
        val secondMinutes = fragment.toSortableTimeValue(second.cell.startAt)
        return compareValues(firstMinutes, secondMinutes)
    }
}
