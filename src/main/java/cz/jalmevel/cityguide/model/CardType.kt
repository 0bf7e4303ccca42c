/*
 * The three kinds a Card's cardType can hold: ID, EMPTY_CARD or UNKNOWN.
 */
package cz.jalmevel.cityguide.model

enum class CardType {
    ID, EMPTY_CARD, UNKNOWN
}
