/*
 * Extends the Item row with rows Room loads by key after the main query: attributes and dates by
 * itemGuid, contacts through their contact cards, and the parent section by sectionGuid. The
 * relation lists default to empty, so an item without related rows yields empty lists, not null.
 * The second constructor, hidden from Room, builds an item by hand from a few columns and no
 * relations.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Ignore
import androidx.room.Junction
import androidx.room.Relation

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.ContactCard
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.cityguide.utils.EditorItem

import java.text.SimpleDateFormat
import java.util.Locale

// An item with its attributes, contacts, dates and section, as the screens show it.
class ItemFull() : Item() {

    @Ignore
    constructor(guid: Long, sectionGuid: Long, type: Int, order: Int, title: String?, thumbnailPath: String?, hidden: Boolean,
                beaconString: String?, publishedAt: String?, time: String?) : this() {
        this.guid = guid; this.sectionGuid = sectionGuid; this.type = type; this.order = order; this.title = title
        this.thumbnailPath = thumbnailPath; this.hidden = hidden; this.beaconString = beaconString; this.time = time
        // The pattern has no zone, so the text is read in the device's default time zone; text in
        // any other layout makes parse throw ParseException.
        this.publishedAt = publishedAt?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(it) }
    }

    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var attributes: List<Attribute> = emptyList()
    // the contacts of the item's contact cards
    @Relation(parentColumn = "guid", entityColumn = "contactCardGuid",
        associateBy = Junction(ContactCard::class, parentColumn = "itemGuid", entityColumn = "guid"))
    var contacts: List<Contact> = emptyList()
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var dates: List<Date> = emptyList()
    /**
     * Loads the Section row whose guid equals this item's sectionGuid into the lighter
     * SectionBrief, which also brings that section's controls.
     */
    @Relation(parentColumn = "sectionGuid", entityColumn = "guid", entity = Section::class)
    var parentSectionBrief: SectionBrief? = null
    // The user's own editor item this item shows, when it came from the editor service.
    @Ignore
    var originaEditorItem: EditorItem? = null
}
