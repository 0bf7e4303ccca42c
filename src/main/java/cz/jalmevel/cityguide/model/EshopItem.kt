/*
 * Holds no state; EshopDetailRes refers to it as the type of its eshopItem.
 */
package cz.jalmevel.cityguide.model

class EshopItem
