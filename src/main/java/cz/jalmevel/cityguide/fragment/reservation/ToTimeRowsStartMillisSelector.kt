package cz.jalmevel.cityguide.fragment.reservation

/**
 * Sort key for time rows by start instant, used after the day key; ranges without a start time
 * sort last.
 */
private object ToTimeRowsStartMillisSelector : Function1<ReservationBookingDetailFragment.SlotTimeRange, Comparable<*>?> {
    // Ranges without a start time sort last.
    override fun invoke(it: ReservationBookingDetailFragment.SlotTimeRange): Comparable<*>? = it.startMillis ?: Long.MAX_VALUE
}
