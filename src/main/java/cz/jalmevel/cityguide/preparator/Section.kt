/*
 * Room entity for a tree of sections, keyed by guid, where each row may name its parent through
 * parentGuid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

// Table ItemSection: ItemDao walks its parentGuid links.
@Entity(tableName = "ItemSection")
class Section {
    @PrimaryKey
    var guid: Long = 0
    /**
     * Null marks a root; SectionDao's child and descendant queries match rows on this column.
     */
    var parentGuid: Long? = null
    var type: Int? = null
    var sortIndex: Int? = null
    var title: String? = null
    var url: String? = null
    var iconUrl: String? = null
    var color: String? = null
    var handler: String? = null
}
