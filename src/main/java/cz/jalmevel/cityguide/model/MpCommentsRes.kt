/*
 * Declares the type only; it has no properties to read or set.
 */
package cz.jalmevel.cityguide.model

class MpCommentsRes
