/*
 * Filters an item's dates down to those still relevant now.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.et_kutils.DateUtils

object ItemUtils {

    // The dates not yet over: ending later, or without an end starting today or later.
    fun getRelevantDates(dates: List<Date>): List<Date> = dates.filter {
        // The end is compared with the current moment. A date with neither an end nor a start is
        // dropped.
        it.endDate?.after(java.util.Date()) == true || (it.endDate == null && it.startDate?.let { s -> DateUtils.isSameOrAfter(s) } == true)
    }
}
