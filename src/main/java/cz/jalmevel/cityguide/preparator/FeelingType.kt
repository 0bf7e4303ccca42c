/*
 * A plain class with no body; instances have no data to compare.
 */
package cz.jalmevel.cityguide.preparator

class FeelingType
