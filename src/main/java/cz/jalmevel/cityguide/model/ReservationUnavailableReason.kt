/*
 * Maps each unavailability reason, received as a lowercase snake_case JSON string, onto an enum
 * constant through its @Json name.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

/** Why a reservation slot is reported as unavailable. */
enum class ReservationUnavailableReason {
    @Json(name = "max_horizon_exceeded") MAX_HORIZON_EXCEEDED,
    @Json(name = "fully_occupied")       FULLY_OCCUPIED,
    @Json(name = "closed")               CLOSED,
    @Json(name = "blackout")             BLACKOUT,

    /**
     * These constants name occupancy and hold states, with separate preview and payment stages.
     */
    @Json(name = "occupied")         OCCUPIED,
    @Json(name = "reserving")        RESERVING,
    @Json(name = "reserving_preview") RESERVING_PREVIEW,
    @Json(name = "reserving_payment") RESERVING_PAYMENT,
    @Json(name = "pending_preview")  PENDING_PREVIEW,
    @Json(name = "pending_payment")  PENDING_PAYMENT,
    @Json(name = "preview")          PREVIEW,
    @Json(name = "payment")          PAYMENT,

    @Json(name = "lead_time") LEAD_TIME,

    /**
     * Matches only the literal JSON string unknown.
     */
    @Json(name = "unknown") UNKNOWN,
}
