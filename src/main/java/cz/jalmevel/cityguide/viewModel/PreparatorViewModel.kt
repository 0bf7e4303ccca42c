package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.et_kutils.DateUtils

fun List<ItemFull>.ignoreHiddenAndPassed(): List<ItemFull> {
    // An item is dropped if its own flag hides it or the user hid it in the preferences.
    return filter { it.hidden != true && !CityguidePrefs.isHidden(it.guid) }
        .filter { isNotPassed(it.dates) }
}

fun LiveData<List<SectionFull>>.ignoreHiddenAndPassed(): LiveData<List<SectionFull>> {
    value?.forEach {
        // This filters the sections in place and returns the same LiveData, so it only acts on a
        // value already present when called.
        it.items = it.items.filter { it.hidden != true && !CityguidePrefs.isHidden(it.guid) }
            .filter { isNotPassed(it.dates) }
    }
    return this
}

fun List<SectionFull>.sectionignoreHiddenAndPassed(): List<SectionFull> {
    forEach {
        // The sections are changed in place, so the caller's list is filtered too and then
        // returned.
        it.items = it.items.filter { it.hidden != true && !CityguidePrefs.isHidden(it.guid) }
            .filter {
                // Items without dates are kept, dated ones only while they have relevant dates
                it.dates.isEmpty() || ItemUtils.getRelevantDates(it.dates)?.isNotEmpty() == true
            }
    }
    return this
}

// An empty list counts as not passed; otherwise some date has to end in the future
// or, without an end, start today or later
fun isNotPassed(dates: List<Date>): Boolean = if (dates.isEmpty()) true else
    dates.any { it.endDate?.after(java.util.Date()) == true || (it.endDate == null && it.startDate != null && DateUtils.isSameOrAfter(it.startDate!!)) }
