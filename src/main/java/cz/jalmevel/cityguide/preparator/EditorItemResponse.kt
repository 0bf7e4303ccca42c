/*
 * Empty type: no properties and no methods, with equality by identity only.
 */
package cz.jalmevel.cityguide.preparator

class EditorItemResponse
