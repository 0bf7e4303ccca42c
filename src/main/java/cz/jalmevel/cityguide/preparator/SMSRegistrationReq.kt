/*
 * Declares SMSRegistrationReq, an empty class with no fields or methods.
 */
package cz.jalmevel.cityguide.preparator

class SMSRegistrationReq
