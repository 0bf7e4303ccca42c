/*
 * Backs up hidden items and clears every database table, then opens the debug page.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun SettingsFragment.debugCleanAndLoad() {
    // Backup hidden items
    CityguidePreparatorRepository().backupHiddenItems()

    // Clear all database tables
    App.database.clearAllTables()

    // The page opens on the main dispatcher and is not awaited, so this function returns before it
    // appears.
    GlobalScope.launch(Dispatchers.Main) {
        showDebugPage()
    }
}
