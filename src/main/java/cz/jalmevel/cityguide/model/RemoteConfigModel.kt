/*
 * Maps the remote configuration JSON into feature flags, service URLs and nested settings objects.
 * Every property has an in-code default, so a key missing from the JSON leaves that default in
 * place. Flags default to false, URLs to empty strings, and nested objects to placeholder
 * instances.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi builds a generated adapter for this class. It creates an instance with the defaults below,
 * then overwrites only the keys that appear in the JSON.
 */
@JsonClass(generateAdapter = true)
class RemoteConfigModel {
    /**
     * With every flag false by default, a feature stays off unless the config turns it on.
     */
    @Json(name = "has_color_switch")
    var hacColorSwitch = false
    @Json(name = "has_beacons")
    var hasBeacons = false
    @Json(name = "has_carousel_news")
    var hasCarouselNews = false
    @Json(name = "has_favorites")
    var hasFavorites = false
    @Json(name = "has_leave_app_dialog")
    var hasLeaveAppDialog = false
    @Json(name = "has_mpla")
    var hasMpla = false
    @Json(name = "has_old_ticketing")
    var hasOldTicketing = false
    @Json(name = "has_scalable_font")
    var hasScalableFont = false
    @Json(name = "has_scalable_font_only_android")
    var hasScalableFontOnlyAndroid = false
    @Json(name = "has_secret_login")
    var hasSecretLogin = false
    @Json(name = "has_tab_bar")
    var hasTabBar = false
    @Json(name = "has_weather")
    var hasWeather = false
    /**
     * Empty strings mark URLs the config did not supply, so callers need to handle an empty value.
     */
    @Json(name = "bus_positions_url")
    var busPositionsUrl = ""
    @Json(name = "default_absolute_base_url")
    var defaultAbsoluteBaseUrl = ""
    @Json(name = "departures_url")
    var departuresUrl = ""
    /**
     * Nested settings start as placeholder instances, so these fields are never null even when
     * their JSON key is absent.
     */
    @Json(name = "dynamic_link")
    var dynamicLink = DynamicLink("", "", "", "")
    @Json(name = "editor_base_url")
    var editorBaseUrl = ""
    @Json(name = "feelings")
    var feelings = Feelings("", false, false)
    @Json(name = "general")
    var general = General("", DefLocation(0.0, 0.0), "")
    @Json(name = "mpla")
    var mpla = Mpla("", "")
    /**
     * Uses the defaults from its own class when the key is absent.
     */
    @Json(name = "nia")
    var nia = Nia()
    @Json(name = "old_surveys_url")
    var oldSurveysUrl = ""
    @Json(name = "old_ticketing")
    var oldTicketing = OldTicketing()
    @Json(name = "parking_capacity_url")
    var parkingCapacityUrl = ""
    @Json(name = "promo_url")
    var promoUrl = ""
    @Json(name = "rating_base_url")
    var ratingBaseUrl = ""
    @Json(name = "reservation")
    var reservation = Reservation("", true)
    /**
     * Unlike the other nested defaults, this placeholder passes null for its last two arguments.
     */
    @Json(name = "ticketing")
    var ticketing = Ticketing(false, false, false, false, null, null)
    @Json(name = "trafic_info_url")
    var traficInfoUrl = ""
    @Json(name = "eshop")
    var eshop = Eshop(false)
}
