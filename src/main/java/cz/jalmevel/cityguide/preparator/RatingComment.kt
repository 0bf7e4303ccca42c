/*
 * The comment's time stays as raw text in created; nothing here parses it.
 */
package cz.jalmevel.cityguide.preparator

// One user's rating of an item with its comment.
class RatingComment {
    var rating: Int? = null
    var description: String? = null
    var created: String? = null
}
