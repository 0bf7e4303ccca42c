/*
 * Connects the shared filter dialog to its parent SectionMapFragment: the section id and the
 * option list are read from the map's view model. Each change writes the list back so the map's
 * observers run again.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.filters.FilterDialogFragment
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.preparator.Option

// The section map's filter: its items' tags to show, as the section's filter options; its map reads them again on each change.
class SectionMapFilterDialogFragment : FilterDialogFragment() {
    /**
     * Works only as a child of SectionMapFragment; any other parent makes this cast throw.
     */
    private val map get() = requireParentFragment() as SectionMapFragment
    /**
     * 0 when the view model has no section id yet.
     */
    override val sectionGuid: Long get() = map.mapViewModelNew.sectionGuid.value ?: 0
    override val usage get() = FilterUsage.MAPBOX_LAYER
    override val postfix: String? get() = null
    /**
     * An empty list when no filters are loaded.
     */
    override val options: List<Option> get() = map.mapViewModelNew.filters.value.orEmpty()

    override fun changed() {
        // Assigns the same list back to the LiveData; setting a value always notifies its
        // observers, even when the list itself is unchanged.
        map.mapViewModelNew.filters.value = options
    }
}
