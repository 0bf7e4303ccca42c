/*
 * Implementers start and stop the spin on request and keep the fullControlDisabled flag.
 */
package cz.jalmevel.cityguide.fragment

// A map screen whose refresh icon spins while its view model reloads the live data.
interface refresIconDelegate {
    var fullControlDisabled: Boolean
    fun startAnimation()
    fun stopAnimation()
}
