/*
 * An OkHttp interceptor that adds a Bearer Authorization header from the token stored in NiaPrefs.
 * Both exceptions extend IOException, so they reach the caller of the request like a network
 * error. On a 401 response it reads the title and msg of the body's error object, closing the
 * response before throwing; a body that is not such JSON leaves both null.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.NiaPrefs

import okhttp3.Interceptor
import okhttp3.Response

import org.json.JSONObject

// Sends the NIA sign-in token; fails with NoRegistrationException without one, with NiaRegistrationException when the service refuses it (401).
class EshopInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = NiaPrefs.niaJWTTokenRes?.token ?: throw NoRegistrationException()
        val response = chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        if (response.code == 401) {
            val error = runCatching { JSONObject(response.body!!.string()).getJSONObject("error") }.getOrNull()
            response.close()
            throw NiaRegistrationException(error?.optString("title"), error?.optString("msg"))
        }
        return response
    }
}
