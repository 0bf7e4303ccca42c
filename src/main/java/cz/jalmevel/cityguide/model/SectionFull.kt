/*
 * Adds parentGuid and the items whose sectionGuid matches guid, each loaded with its own
 * relations.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation

import cz.jalmevel.cityguide.preparator.Item

// A section with its items.
class SectionFull : SectionBrief() {
    var parentGuid: Long? = null
    @Relation(parentColumn = "guid", entityColumn = "sectionGuid", entity = Item::class)
    var items: List<ItemFull> = emptyList()
}
