/*
 * Reads FirebaseAuth's current user on every request, so signing in or out takes effect on the
 * next call; the header value is "Bearer " followed by the user's uid.
 */
package cz.jalmevel.cityguide.preparator

import com.google.firebase.auth.FirebaseAuth

import okhttp3.Interceptor
import okhttp3.Response

// Sends the signed-in Firebase user's id; requests of a signed-out user go unchanged.
class FirebaseAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            FirebaseAuth.getInstance().currentUser?.uid?.also { header("Authorization", "Bearer $it") }
        }.build()
        return chain.proceed(request)
    }
}
