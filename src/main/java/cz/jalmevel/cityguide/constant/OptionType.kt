/*
 * Holds option type codes 2 and 3; no reverse lookup is defined.
 */
package cz.jalmevel.cityguide.constant

// Option.type of a filter control: a group heading (second level) or a value inside it (third level).
enum class OptionType(val value: Int) {
    SECOND_LEVEL_FILTER(2), THIRD_LEVEL_FILTER(3)
}
