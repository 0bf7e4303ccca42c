/*
 * No fields or methods; instances differ only by object identity.
 */
package cz.jalmevel.cityguide.model

class MPLAPaymentRes
