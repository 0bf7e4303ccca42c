/*
 * No properties are declared, so an instance holds no values at all.
 */
package cz.jalmevel.cityguide.model

class EshopPayReq
