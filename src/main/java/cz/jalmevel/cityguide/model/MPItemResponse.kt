/*
 * One marketplace item under the key "item", null when absent.
 */
package cz.jalmevel.cityguide.model

data class MPItemResponse(var item: MPItem? = null)
