package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.NiaPrefs

import okhttp3.Interceptor
import okhttp3.Response

// Sends the NIA sign-in token when one is stored.
class EshopInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            NiaPrefs.niaJWTTokenRes?.token?.also { header("Authorization", "Bearer $it") }
        }.build()
        return chain.proceed(request)
    }
}
