/*
 * A single callback, which EshopRegistrationFragment calls only when the status is SUCCESS.
 */
package cz.jalmevel.cityguide.fragment

// The parent of EshopRegistrationFragment: told when the NIA sign-in is done.
interface IEshopRegistrationDelegate {
    fun registrationDone()
}
