/*
 * A token together with the user it belongs to, both nullable and mutable.
 */
package cz.jalmevel.cityguide.model

class EshopTokenRes {
    var token: String? = null
    var user: NiaUser? = null
}
