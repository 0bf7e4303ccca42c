package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository

/**
 * Hidden items are backed up before clearAllTables wipes them. Loading is hidden only after both
 * steps finish.
 */
suspend fun SettingsFragment.cleanDatabase() {
    // Backup hidden items
    CityguidePreparatorRepository().backupHiddenItems()

    // Clear all database tables
    App.database.clearAllTables()
    hideLoading()
}
