/*
 * Actions for DashboardFragment: counting new items per section, and following toolbar controls
 * and sections through the navigator.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.utils.CityguidePrefs

import java.util.Date

// Counts each tile's items published since its section was last opened (blocking; off the main thread).
fun loadItemCountAction(fragment: DashboardFragment, sections: List<SectionBrief>) {
    // Keyed by section GUID; each count covers items newer than the time CityguidePrefs gives as
    // that section's last opening, taken as milliseconds.
    fragment.viewModel.newCountMap = HashMap(sections.associate {
        it.guid to DB.itemDao().getNewItemCount(it.guid, Date(CityguidePrefs.sectionOpened(it.guid)))
    })
}

// A toolbar control opens the link it binds.
fun onCreateOptionsMenuControlAction(fragment: DashboardFragment, control: Control) {
    // A null or blank bind does nothing.
    control.bind?.takeIf { it.isNotBlank() }?.let { fragment.navigator?.navigate(it) }
}

fun onCreateOptionsMenuControlTextAction(fragment: DashboardFragment, control: Control) =
    onCreateOptionsMenuControlAction(fragment, control)

fun onCreateOptionsMenuSectionAction(fragment: DashboardFragment, section: SectionBrief) {
    fragment.navigator?.navigate(section)
}
