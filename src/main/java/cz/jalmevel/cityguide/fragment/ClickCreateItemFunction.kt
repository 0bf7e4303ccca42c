/*
 * Wraps createItem of a bound MPListFragment as a zero-argument Function0.
 */
package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to MPListFragment.createItem
internal class ClickCreateItemFunction(owner: Any?) :
    FunctionReferenceImpl(
        0,
        owner,
        MPListFragment::class.java,
        "createItem",
        "createItem()V",
        0
    ), Function0<Any?> {
    /**
     * Casts the bound owner, so any owner other than an MPListFragment throws here.
     */
    override fun invoke(): Unit {
        (this.receiver as MPListFragment).createItem()
    }
}
