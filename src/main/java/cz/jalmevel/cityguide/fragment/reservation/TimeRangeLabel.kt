/*
 * Formats a time range as its start and end joined by a hyphen.
 */
package cz.jalmevel.cityguide.fragment.reservation

private val TimeRangeLabel = { range: ReservationTimeSlotsFragment.TimeRange ->
    "${range.start}-${range.end}"
}
