/*
 * Each list maps one JSON array to one Room table of LocalDatabase, and a missing array stays
 * null. content is a single object rather than a list, matching the one Content row.
 */
package cz.jalmevel.cityguide.preparator

// The preparator JSON: {"entities": {"section": [...], "item": [...], ...}}
class CityguidePreparatorResponse {
    var entities: Entities? = null

    class Entities {
        var section: List<Section>? = null
        var item: List<Item>? = null
        var attribute: List<Attribute>? = null
        var control: List<Control>? = null
        var option: List<Option>? = null
        var date: List<Date>? = null
        var contactCard: List<ContactCard>? = null
        var contact: List<Contact>? = null
        var content: Content? = null
    }
}
