/*
 * Orders reservation day views by their date, earliest first.
 */
package cz.jalmevel.cityguide.fragment.reservation

private class DayViewDateComparator : Comparator<cz.jalmevel.cityguide.model.ReservationDayView> {
    override fun compare(
        first: cz.jalmevel.cityguide.model.ReservationDayView,
        second: cz.jalmevel.cityguide.model.ReservationDayView
    ): Int {
        // A null date becomes Long.MAX_VALUE, so undated views sort last and tie with each other.
        val firstDate = first.date?.time ?: Long.MAX_VALUE
        val secondDate = second.date?.time ?: Long.MAX_VALUE
        return compareValues(firstDate, secondDate)
    }
}
