/*
 * Room reads a section row into these fields and fills controls with every Control whose
 * sectionGuid equals guid, each with its options. The class is open so SectionFull can add items,
 * and Serializable so it can go into extras. The @Ignore constructor is for code that builds a
 * section by hand.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Ignore
import androidx.room.Relation

import cz.jalmevel.cityguide.preparator.Control

import java.io.Serializable

// A section row with its controls: enough for a tile, a tab or a toolbar item.
open class SectionBrief() : Serializable {
    var guid: Long = 0
    var title: String? = null
    var url: String? = null
    var iconUrl: String? = null
    var color: String? = null
    var sortIndex: Int? = null
    var type: Int? = null
    @Relation(parentColumn = "guid", entityColumn = "sectionGuid", entity = Control::class)
    var controls: List<ControlFull> = emptyList()

    @Ignore
    constructor(guid: Long, title: String?, type: Int?, sortIndex: Int?) : this() {
        this.guid = guid; this.title = title; this.type = type; this.sortIndex = sortIndex
    }
}
