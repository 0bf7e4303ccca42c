/*
 * Moshi adapter for Date. Reading tries a fixed list of strict patterns in order and returns the
 * first successful parse, or null. Writing always uses the first pattern.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyDateAdapter : JsonAdapter<Date>() {
    companion object {
        const val SERVER_FORMAT2 = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ"
    }
    /**
     * Strict parsing makes a pattern reject input it does not fit, so the next pattern gets its
     * turn.
     */
    private val dateFormats = listOf(
            SERVER_FORMAT2,
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    ).map {
        SimpleDateFormat(it, Locale.getDefault()).apply {
            isLenient = false
        }
    }


    @FromJson
    override fun fromJson(reader: JsonReader): Date? {
        return try {
            val string = reader.nextString()
            dateFormats.forEach {
                // SimpleDateFormat instances are not thread-safe, so each one is locked while it
                // is used.
                val date = synchronized(it) {
                    runCatching { it.parse(string) }.getOrNull()
                }
                if (date != null) return date
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Date?) {
        // Only non-null dates are written.
        value?.also {
            synchronized(dateFormats.first()) {
                writer.value(dateFormats.first().format(value))
            }
        }
    }
}
