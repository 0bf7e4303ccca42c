/*
 * Has no members beyond those every Kotlin class gets from Any.
 */
package cz.jalmevel.cityguide.model

class EshopBuyRes
