/*
 * Shows a section as a list of text widgets: first the other sections returned for its guid, then
 * its own visible items in order. Taps go through the navigator, either to another section or to
 * an item's detail. On view creation the section's title is set and the section is marked as
 * opened, unless the fragment was created without a section.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.View

import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.viewModel.UseCase
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// A section's screen: its subsections, then its items; a tap opens the subsection or the item's detail.
open class SectionWidgetFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Read lazily from the arguments; showData reads it, so that path needs the SECTION argument.
     */
    val section: SectionBrief by lazy { requireArguments().getSerializable(SECTION) as SectionBrief }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Screens of their own (participatory) come without a section.
        if (arguments?.containsKey(SECTION) == true) {
            sectionTitle = section.title.orEmpty()
            // Records the section as opened in preferences every time the view is created.
            CityguidePrefs.setSectionOpened(section.guid)
        }
        // The title and the opened mark are set before the base class's onViewCreated runs.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showData() {
        // Takes a single emission of the section list for this guid.
        observeOnce(UseCase.getInstance().getSectionFullBy(section.guid)) { sections: List<SectionFull> ->
            val model = MyDynamicWidgetListModel()
            // Every returned section except this one becomes a tappable row, and each widget is
            // keyed by its guid.
            sections.filter { it.guid != section.guid }.forEach { sub ->
                model.add(TextWidget(sub.guid.toString()).apply {
                    text = sub.title
                    onClickListener = { navigator?.navigate(sub) }
                })
            }
            // Only items whose hidden is not true are shown, so null counts as visible. They are
            // sorted by order ascending: orders 3, 1, 2 show as 1, 2, 3.
            sections.firstOrNull { it.guid == section.guid }?.items?.filter { it.hidden != true }?.sortedBy { it.order }?.forEach { item ->
                model.add(TextWidget(item.guid.toString()).apply {
                    text = item.title
                    onClickListener = { navigator?.navigateToDetail(item) }
                })
            }
            // A null adapter skips the update silently.
            w.adapter?.updateData(model)
        }
    }

    companion object {
        const val SECTION = "BUNDLE_KEY_SECTION"

        fun newInstance(section: SectionBrief) = SectionWidgetFragment().apply {
            arguments = Bundle().apply { putSerializable(SECTION, section) }
        }
    }
}
