/*
 * A class without fields or methods; any instance holds nothing.
 */
package cz.jalmevel.cityguide.model

class EshopBuyReq
