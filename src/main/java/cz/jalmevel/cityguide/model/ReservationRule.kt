/*
 * Holds one venue's booking limits parsed from JSON: slot sizing, duration bounds, lead time,
 * horizon, cancellation and hold timeouts, and multi-day and contiguity flags, each read from the
 * snake_case key in its @Json annotation.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Every property is nullable without a default, so a missing or null key gives null instead of a
 * parse failure, and callers pick their own fallback. The Date fields need a Date adapter on the
 * Moshi instance, which Moshi lacks by default.
 */
@JsonClass(generateAdapter = true)
data class ReservationRule(
    @Json(name = "id")                       var id: String?,
    @Json(name = "reservation_venue_id")     var reservationVenueId: String?,
    @Json(name = "step_minutes")             var stepMinutes: Int?,
    @Json(name = "min_duration_minutes")     var minDurationMinutes: Int?,
    @Json(name = "max_duration_minutes")     var maxDurationMinutes: Int?,
    @Json(name = "max_slots_per_reservation") var maxSlotsPerReservation: Int?,
    @Json(name = "min_lead_time_hours")      var minLeadTimeHours: Int?,
    @Json(name = "max_horizon_days")         var maxHorizonDays: Int?,
    @Json(name = "cancellation_deadline_hours") var cancellationDeadlineHours: Int?,
    @Json(name = "lock_strategy")            var lockStrategy: String?,
    @Json(name = "preview_timeout_minutes")  var previewTimeoutMinutes: Int?,
    @Json(name = "payment_timeout_minutes")  var paymentTimeoutMinutes: Int?,
    @Json(name = "allow_multi_day")          var allowMultiDay: Boolean?,
    @Json(name = "max_consecutive_days")     var maxConsecutiveDays: Int?,
    @Json(name = "enforce_contiguous")       var enforceContiguous: Boolean?,
    @Json(name = "enforce_continuous_day")   var enforceContinuousDay: Boolean?,
    @Json(name = "enforce_continuous_multiday") var enforceContinuousMultiday: Boolean?,
    @Json(name = "created")                  var created: Date?,
    @Json(name = "last_modified")            var lastModified: Date?,
)
