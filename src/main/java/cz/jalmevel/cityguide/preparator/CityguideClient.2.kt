package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.adapters.EnumJsonAdapter

import cz.jalmevel.cityguide.model.ReservationUnavailableReason

import java.io.IOException

// null and unknown values are read and written as UNKNOWN
private fun reservationUnavailableReasonJsonAdapter(): JsonAdapter<ReservationUnavailableReason> {
    // withUnknownFallback covers unrecognised names only; a JSON null is handled separately below.
    val generatedAdapter = EnumJsonAdapter.create(ReservationUnavailableReason::class.java)
        .withUnknownFallback(ReservationUnavailableReason.UNKNOWN)

    return object : JsonAdapter<ReservationUnavailableReason>() {
        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader): ReservationUnavailableReason {
            // A JSON null must be consumed here, otherwise the reader stays on the null token.
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.nextNull<Unit>()
                return ReservationUnavailableReason.UNKNOWN
            } else {
                return generatedAdapter.fromJson(reader) ?: ReservationUnavailableReason.UNKNOWN
            }
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, value: ReservationUnavailableReason?) {
            // A null value is written as the UNKNOWN name, so output never holds a JSON null.
            generatedAdapter.toJson(writer, value ?: ReservationUnavailableReason.UNKNOWN)
        }
    }
}
