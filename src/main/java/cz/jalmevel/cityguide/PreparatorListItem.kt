/*
 * Adapts a Room ItemFull or SectionBrief to the ListItem getters: the item's field wins, the
 * section's is used when item is null, and the result is null when both are.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief

// A row of a fragment listing: a Room item or section, as the Java ListItem the rows sort by.
class PreparatorListItem(val item: ItemFull?, val section: SectionBrief?) : ListItem {
    // An item row's section, as the listings name it.
    val parentSection get() = section
    override fun getTitle(): String? = item?.title ?: section?.title
    /**
     * Items search by their normalized title, sections by their plain title.
     */
    override fun getSearchText(): String? = item?.titleNormalized ?: section?.title
    /**
     * Items sort by order, sections by sortIndex.
     */
    override fun getSortIndex(): Int? = item?.order ?: section?.sortIndex
    override fun getIconId(): Int? = item?.iconId
}

// Named as the Java interface, so that one import brings both.
fun ListItem(briefedItem: ItemFull? = null, briefedSection: SectionBrief? = null) = PreparatorListItem(briefedItem, briefedSection)
