/*
 * Bodyless class; an instance carries no fields and compares by identity.
 */
package cz.jalmevel.cityguide.model

class NotifResponse
