/*
 * Declares SMSRegistrationTopics, an empty class with no fields or methods.
 */
package cz.jalmevel.cityguide.preparator

class SMSRegistrationTopics
