/*
 * Orders dates by epoch milliseconds, earliest first, using compareValues.
 */
package cz.jalmevel.cityguide.fragment.reservation

import java.util.Date

private class DateMillisComparator : Comparator<Date> {
    override fun compare(first: Date, second: Date): Int = compareValues(first.time, second.time)
}
