package cz.jalmevel.cityguide.workmanager

import androidx.work.WorkManager

/**
 * Class responsible for keeping work jobs clean.
 */
class WorkManagerCleaner {

    companion object {
        /**
         * Cancels all work scheduled through WorkManager.
         */
        fun cleanOldJobs() {
            // Affects every WorkManager request in the app, not only ones from this package.
            WorkManager.getInstance().cancelAllWork()
        }
    }
}
