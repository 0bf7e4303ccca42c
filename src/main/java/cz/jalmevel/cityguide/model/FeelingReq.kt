/*
 * An empty class; equality falls back to identity since it is not a data class.
 */
package cz.jalmevel.cityguide.model

class FeelingReq
