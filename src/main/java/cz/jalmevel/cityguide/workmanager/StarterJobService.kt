/*
 * Starts the daily chain. schedule cancels all WorkManager work, then queues a one-off job that
 * runs at once. When that job starts, it calls ProcessJobService.reschedule, which queues the
 * first run for the next 16:00.
 */
package cz.jalmevel.cityguide.workmanager

import android.util.Log
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Trigger

class StarterJobService : JobService() {

    /**
     * Returns false because the rescheduling finishes within this call.
     */
    override fun onStartJob(job: JobParameters): Boolean {
        Log.i("ProcessJobStart", "started")
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(this))
        ProcessJobService.reschedule(dispatcher)
        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return false
    }

    companion object {
        /**
         * The fixed tag and replace-current mean repeated calls leave only one pending starter
         * job.
         */
        fun schedule(dispatcher: FirebaseJobDispatcher) {

            Log.i("ProcessJobStart", "scheduled")
            WorkManagerCleaner.cleanOldJobs()

            val job = dispatcher.newJobBuilder()
                    .setService(StarterJobService::class.java)
                    .setRecurring(false)
                    .setTag("work-starter-tag")
                    .setTrigger(Trigger.executionWindow(0, 1))
                    .setReplaceCurrent(true)
                    .build()
            dispatcher.mustSchedule(job)
        }
    }
}
