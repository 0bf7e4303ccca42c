/*
 * A nullable list of prices, each with a title and its price kept as text.
 */
package cz.jalmevel.cityguide.model

// The MPLA parking prices at a place for one car (place/{place}/plate/{plate}).
class MplaPriceRes {
    var prices: List<MplaPrice>? = null

    class MplaPrice {
        var title: String? = null
        var price: String? = null
    }
}
