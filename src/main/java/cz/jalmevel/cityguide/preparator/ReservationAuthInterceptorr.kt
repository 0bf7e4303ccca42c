/*
 * Adds a Bearer Authorization header from the stored TicketProfiPrefs JWT to every request, even
 * when no response is stored.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.TicketProfiPrefs

import okhttp3.Interceptor
import okhttp3.Response

class ReservationAuthInterceptorr : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
            chain.request().newBuilder()
                    .header("Authorization", "Bearer ${TicketProfiPrefs.response?.jwt}")
                    .let { chain.proceed(it.build()) }
}
