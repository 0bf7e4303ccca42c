// Stand-in for Mapbox Maps v10's style expressions (not served by the Maven registry): an expression kept as data.
package com.mapbox.maps.extension.style.expressions.generated

class Expression(val operator: String, val arguments: List<Any>) {
    companion object {
        fun concat(vararg expressions: Expression) = Expression("concat", expressions.toList())
        fun eq(left: Expression, right: Expression) = Expression("==", listOf(left, right))
        fun get(key: String) = Expression("get", listOf(key))
        fun literal(value: Any) = Expression("literal", listOf(value))
        fun switchCase(vararg expressions: Expression) = Expression("case", expressions.toList())
        fun match(vararg expressions: Expression) = Expression("match", expressions.toList())
    }
}
