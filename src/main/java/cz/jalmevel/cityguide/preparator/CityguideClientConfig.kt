/*
 * Each property has a getter and no backing field, so every access reads the string resource again
 * through App.context() and nothing is cached. Changing an address means changing the resource,
 * not this class.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R

// Base addresses of the services that RemoteConfigModel does not name (res/values/settings.xml).
class CityguideClientConfig {
    val jsonBaseUrl: String get() = App.context().getString(R.string.json_base_url)
    val smsRegistrationBaseUrl: String get() = App.context().getString(R.string.sms_registration_base_url)
    val marketplaceBaseUrl: String get() = App.context().getString(R.string.marketplace_base_url)
    val weatherBaseUrl: String get() = App.context().getString(R.string.weather_base_url)
}
