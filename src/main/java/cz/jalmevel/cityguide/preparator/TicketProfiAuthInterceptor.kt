/*
 * Adds a Bearer Authorization header from the stored TicketProfiPrefs JWT before passing each
 * request on. When no response or token is stored, the request goes out unchanged.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.TicketProfiPrefs

import okhttp3.Interceptor
import okhttp3.Response

class TicketProfiAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .apply {
                    TicketProfiPrefs.response?.jwt?.also {
                        header("Authorization", "Bearer $it")

                    }
                }.build()
        return chain.proceed(request)
    }
}
