/*
 * Builds display text for an item Date's start and end, and an Intent that offers the item to a
 * calendar app as a new event.
 */
package cz.jalmevel.cityguide.utils

import android.content.Intent
import android.provider.CalendarContract

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString

import java.util.Calendar

object CityguideDateUtils {

    // "d.M.yyyy HH:mm", with " - " and the end (its time only when on the same day); a time of 00:00 is left out.
    fun getFormattedDate(date: Date): String {
        // Without a start the text is empty, even when an end exists.
        val start = date.startDate?.let { format(it) } ?: return ""
        // A missing end, or one equal to the start, gives the start alone.
        val end = date.endDate?.takeIf { it != date.startDate } ?: return start
        // A same-day end shows only its clock time, even 00:00. A start at 10:00 ending at 12:30
        // the same day reads "<date> 10:00 - 12:30".
        val endText = if (sameDay(date.startDate!!, end)) end.toString("HH:mm") else format(end)
        return "$start - $endText"
    }

    // An intent adding the item's date to the calendar; null without a start.
    fun addToCalIntent(item: ItemFull, date: Date): Intent? {
        val start = date.startDate ?: return null
        return Intent(Intent.ACTION_INSERT).apply {
            data = CalendarContract.Events.CONTENT_URI
            putExtra(CalendarContract.Events.TITLE, item.title)
            putExtra(CalendarContract.Events.EVENT_LOCATION, item.place)
            // Begin and end are passed as epoch milliseconds, and the end is added only when
            // present.
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.time)
            date.endDate?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it.time) }
        }
    }

    private fun format(d: java.util.Date) =
        d.toString(if (d.toString("HH:mm") == "00:00") FormatterUtils.FMT_D_M_YYYY_NO_SPACE else FormatterUtils.FMT_D_M_YYYY_HH_MM)

    private fun sameDay(a: java.util.Date, b: java.util.Date): Boolean {
        // Both calendars use the default time zone, and days match when year and day-of-year are
        // equal.
        val ca = Calendar.getInstance().apply { time = a }
        val cb = Calendar.getInstance().apply { time = b }
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
    }
}
