/*
 * Converts values for storage: the Room-annotated pair turns a Date into epoch milliseconds and
 * back, for example 1000L into a Date one second after the epoch. Three helpers parse JSON text
 * into model classes with one shared Moshi. A null input gives null throughout.
 */
package cz.jalmevel.cityguide

import androidx.room.TypeConverter

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.model.ContainerProgress
import cz.jalmevel.cityguide.model.PaymentInfo
import cz.jalmevel.cityguide.model.SmsInfo

import java.util.Date

class TypeConvertors {

    @TypeConverter
    fun dateFromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time

    fun containerProgressFromJson(json: String?): ContainerProgress? = fromJson(json, ContainerProgress::class.java)

    fun paymentFromJson(json: String?): PaymentInfo? = fromJson(json, PaymentInfo::class.java)

    fun smsFromJson(json: String?): SmsInfo? = fromJson(json, SmsInfo::class.java)

    /**
     * Any parse failure, including malformed JSON or a type mismatch, yields null rather than
     * throwing.
     */
    private fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        json?.let { moshi.adapter(type).fromJson(it) }
    } catch (e: Exception) {
        null
    }

    companion object {
        /**
         * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection; it
         * is built once, on first use.
         */
        private val moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    }
}
