/*
 * A type with no members of its own; it stores nothing.
 */
package cz.jalmevel.cityguide.model

class MplaCard
