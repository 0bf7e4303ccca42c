/*
 * Both values stay null until the JSON provides them.
 */
package cz.jalmevel.cityguide.preparator

// The rating service's summary for one item: average score and the number of ratings.
class Rating {
    var rating: Float? = null
    var count: Int? = null
}
