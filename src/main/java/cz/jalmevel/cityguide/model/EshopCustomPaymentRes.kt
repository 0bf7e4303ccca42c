/*
 * A bare class with no state; two instances differ only by identity.
 */
package cz.jalmevel.cityguide.model

class EshopCustomPaymentRes
