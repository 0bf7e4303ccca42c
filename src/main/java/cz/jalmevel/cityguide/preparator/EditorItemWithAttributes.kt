/*
 * A class with no properties; an instance stores no values.
 */
package cz.jalmevel.cityguide.preparator

class EditorItemWithAttributes
