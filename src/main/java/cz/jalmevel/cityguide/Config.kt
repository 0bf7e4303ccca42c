/*
 * Per-build constants that other code reads as C or its alias c. The two URLs come from string
 * resources on each read, so they need the application context to be set. RC and RC_UI return
 * RemoteConfig's current model and UI settings each time they are read.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.RemoteConfigUI
import cz.jalmevel.cityguide.model.RemoteConfigModel

// The build's own settings (Praha 13), read by the fragment generation as C or c.
object C {
    val preparatorUrl: String get() = App.context().getString(R.string.preparator_url)
    val clientBaseUrl: String get() = App.context().getString(R.string.client_base_url)
    val deleteDbBeforeImport = true
    val useOldMapComponent = false
    /**
     * Two styles: the street preset, and the satellite-streets style given by its URL.
     */
    val mapboxStylesToSwitch: List<EtMapboxStyle> = listOf(EtMapboxStyle.street, EtMapboxStyle(null, "mapbox://styles/mapbox/satellite-streets-v12"))
    val toolbarType = 0
    val toolbarSize = 56
    val bigToolbarOnlyDashboard = false
    val customDasboardTileScheme: String? = null
    val tileBackgroundBitmapRes: Int? = R.drawable.dashboard_tiles_background
    val useLocationPicketStaticPin = false
    val showRationgOnDetail = false
    val computeStatusBarColorDetail = false
    val hideFilterImage = false
    val hasLeaveExternalAppDialog = false
}

val c = C

val RC: RemoteConfigModel
    get() = RemoteConfig.model

val RC_UI: RemoteConfigUI
    get() = RemoteConfig.ui
