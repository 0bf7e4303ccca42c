/*
 * Declares SMSRegistrationError, an empty class with no fields or methods.
 */
package cz.jalmevel.cityguide.preparator

class SMSRegistrationError
