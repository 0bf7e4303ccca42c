/*
 * Declared without properties, so an instance has no values to read.
 */
package cz.jalmevel.cityguide.model

class NotifUpdateResponse
