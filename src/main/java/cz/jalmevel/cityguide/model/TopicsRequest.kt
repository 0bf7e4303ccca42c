/*
 * A class with no body and therefore no stored values.
 */
package cz.jalmevel.cityguide.model

class TopicsRequest
