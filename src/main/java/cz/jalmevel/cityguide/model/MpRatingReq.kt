/*
 * The integer rating a user gives the marketplace item with this id.
 */
package cz.jalmevel.cityguide.model

class MpRatingReq(val itemId: Long, val rating: Int)
