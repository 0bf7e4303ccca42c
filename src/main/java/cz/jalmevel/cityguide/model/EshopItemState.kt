/*
 * An enum whose only constant is UNKNOWN, so values() has one entry.
 */
package cz.jalmevel.cityguide.model

enum class EshopItemState {
    UNKNOWN
}
