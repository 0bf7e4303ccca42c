/*
 * No members are declared, so the class holds no state.
 */
package cz.jalmevel.cityguide.preparator

class EditorSingleItemResponse
