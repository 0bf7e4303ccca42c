/*
 * Holds Item.type's int codes 0 to 5; nothing here converts an int back.
 */
package cz.jalmevel.cityguide.constant

// Item.type of the preparator items.
enum class ItemType(val value: Int) {
    DEFAULT(0), DEFAULT_HIDDEN(1), DIRECT_ATTACHMENT(2), BUSINESS_CARD(3), BUSINESS_CARD_HIDDEN(4), BLOKOVE_CISTENI(5)
}
