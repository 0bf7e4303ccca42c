/*
 * Orders selected cells by the date of their day view, earliest first.
 */
package cz.jalmevel.cityguide.fragment.reservation

private class SelectedCellDateComparator : Comparator<ReservationTimeSlotsFragment.SelectedCell> {
    override fun compare(
        first: ReservationTimeSlotsFragment.SelectedCell,
        second: ReservationTimeSlotsFragment.SelectedCell
    ): Int {
        // Null dates map to Long.MAX_VALUE, so such cells sort last and tie with each other.
        val firstDate = first.dayView.date?.time ?: Long.MAX_VALUE
        val secondDate = second.dayView.date?.time ?: Long.MAX_VALUE
        return compareValues(firstDate, secondDate)
    }
}
