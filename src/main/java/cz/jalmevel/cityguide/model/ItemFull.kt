package cz.jalmevel.cityguide.model

import androidx.room.Junction
import androidx.room.Relation

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.ContactCard
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Section

// An item with its attributes, contacts, dates and section, as the screens show it.
class ItemFull() : Item() {
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var attributes: List<Attribute> = emptyList()
    // the contacts of the item's contact cards
    @Relation(parentColumn = "guid", entityColumn = "contactCardGuid",
        associateBy = Junction(ContactCard::class, parentColumn = "itemGuid", entityColumn = "guid"))
    var contacts: List<Contact> = emptyList()
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var dates: List<Date> = emptyList()
    @Relation(parentColumn = "sectionGuid", entityColumn = "guid", entity = Section::class)
    var parentSectionBrief: SectionBrief? = null
}
