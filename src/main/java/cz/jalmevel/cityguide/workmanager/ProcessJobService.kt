/*
 * Runs a daily job at 16:00 Prague time. When the dispatcher starts it, the job passes the
 * application context to NotificationCreator.handleAlarm and then queues itself again for the next
 * 16:00 through the shared reschedule. Each run replaces the pending job with the same tag, so
 * these one-off jobs form a repeating daily chain.
 */
package cz.jalmevel.cityguide.workmanager

import android.util.Log
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ProcessJobService : JobService() {

    /**
     * Returns false because all the work finishes inside this call, so the dispatcher treats the
     * job as done.
     */
    override fun onStartJob(job: JobParameters): Boolean {
        Log.i("ProcessJob", "started")
        NotificationCreator.handleAlarm(applicationContext)

        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(this))
        reschedule(dispatcher)
        return false
    }

    /**
     * Returning false asks the dispatcher not to retry a job that was interrupted.
     */
    override fun onStopJob(job: JobParameters): Boolean {
        return false
    }

    companion object {

        // Hour of day (Prague time) at which the job runs
        private const val HOUR_WHEN_CHECKED = 16

        /**
         * Converts the delay to whole seconds and uses it as a one-second execution window. For
         * example, at 15:30 the delay is about 1800 s, so the window is 1800 to 1801 s.
         */
        fun reschedule(dispatcher: FirebaseJobDispatcher) {
            val scheduleAfterSeconds = (getRemainingTimeInMsToSpecificHour(HOUR_WHEN_CHECKED) / 1000).toInt()
            Log.i("ProcessJob", "rescheduling after $scheduleAfterSeconds s")
            val processJob = dispatcher.newJobBuilder()
                    .setService(ProcessJobService::class.java)
                    .setTag("work-in-progress-tag")
                    .setTrigger(Trigger.executionWindow(scheduleAfterSeconds, scheduleAfterSeconds + 1))
                    .setReplaceCurrent(true)
                    .setLifetime(Lifetime.FOREVER)
                    .build()

            dispatcher.mustSchedule(processJob)
        }

        /**
         * Returns the milliseconds from now until hourVal:00 Prague time, choosing today or
         * tomorrow. For example, at 17:10 today's 16:00 has passed, so the result is about 22 h 50
         * min.
         */
        private fun getRemainingTimeInMsToSpecificHour(hourVal: Int): Long {
            val locale = Locale("cs", "CZ")
            val timeZone = TimeZone.getTimeZone("Europe/Prague")
            val now = Calendar.getInstance(timeZone, locale)
            now.time = Date()
            val nowMs = now.timeInMillis

            val checkTime = Calendar.getInstance(timeZone, locale)
            checkTime.time = Date()
            checkTime[Calendar.HOUR_OF_DAY] = hourVal
            checkTime[Calendar.MINUTE] = 0
            val checkTimeMs = checkTime.timeInMillis

            if (now.before(checkTime)) {
                return checkTimeMs - nowMs
            }

            val tomorrowCheckTime = Calendar.getInstance(timeZone, locale)
            tomorrowCheckTime.time = Date()
            tomorrowCheckTime[Calendar.HOUR_OF_DAY] = hourVal
            tomorrowCheckTime[Calendar.MINUTE] = 0
            tomorrowCheckTime[Calendar.SECOND] = 0
            // Adding one calendar day keeps the target at the same local hour, even across a
            // daylight-saving change.
            tomorrowCheckTime.add(Calendar.DATE, 1)
            val tomorrowCheckTimeMs = tomorrowCheckTime.timeInMillis
            return tomorrowCheckTimeMs - nowMs
        }
    }
}
