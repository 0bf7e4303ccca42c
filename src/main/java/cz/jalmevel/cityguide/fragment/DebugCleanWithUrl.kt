/*
 * Backs up hidden items and clears every database table, then opens the debug page for the given
 * url.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun SettingsFragment.debugCleanWithUrl(url: String) {
    // Backup hidden items
    CityguidePreparatorRepository().backupHiddenItems()

    // Clear all database tables
    App.database.clearAllTables()

    // The url is passed on unchanged; the page opens on the main dispatcher and is not awaited.
    GlobalScope.launch(Dispatchers.Main) {
        showUrlDebugPage(url)
    }
}
