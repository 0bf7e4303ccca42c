/*
 * Holds one eshopItem, null until set; EshopItem itself has no fields.
 */
package cz.jalmevel.cityguide.model

class EshopDetailRes {
    var eshopItem: EshopItem? = null
}
