package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationDayView
import cz.jalmevel.cityguide.model.ReservationPickableCell

// A day's time slots to pick from; a picked slot is held for a while (the countdown).
class ReservationTimeSlotsFragment : BaseDynamicWidgetFragmentV2(false) {

    data class TimeRange(val start: String, val end: String)

    data class SelectedCell(val dayView: ReservationDayView, val cell: ReservationPickableCell)

    private var recyclerOriginalPaddingTop: Int? = null

    // "m:ss" of the hold's remaining time.
    fun toCountdownText(remainingMillis: Long): String {
        val seconds = remainingMillis / 1000
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }

    // Moves the list below a bar of the given height over it (none when null).
    fun updateRecyclerTopPadding(barHeight: Int?) {
        val recycler = w.recyclerView ?: return
        val base = recyclerOriginalPaddingTop ?: recycler.paddingTop.also { recyclerOriginalPaddingTop = it }
        recycler.setPadding(recycler.paddingLeft, base + (barHeight ?: 0), recycler.paddingRight, recycler.paddingBottom)
    }

    // Minutes from midnight of "HH:mm[:ss]"; null when the text is no time.
    fun toSortableTimeValue(time: String?): Int? {
        val parts = time?.trim()?.split(":") ?: return null
        val hours = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val minutes = parts.getOrNull(1)?.toIntOrNull() ?: return null
        return hours * 60 + minutes
    }
}
