/*
 * A plain class with no body; it only gives a name as a type.
 */
package cz.jalmevel.cityguide.model

class EshopRes
