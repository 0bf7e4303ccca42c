/*
 * Parses a service's error body with Moshi into ErrorResponse and Error, whose nullable fields
 * stay null when missing.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

// The error a service answers in its body: {"error": {"title": …, "msg": …}}.
class ErrorUtils {

    class ErrorResponse {
        var error: Error? = null
    }

    class Error {
        var title: String? = null
        var msg: String? = null
    }

    // Null when the text is no such error.
    fun errorFromJson(json: String?): ErrorResponse? = try {
        // Null input gives null, and malformed JSON is caught and also gives null. A new Moshi is
        // built on every call.
        json?.let { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ErrorResponse::class.java).fromJson(it) }
    } catch (e: Exception) {
        null
    }
}
