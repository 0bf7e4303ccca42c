/*
 * Run by WorkManager with the reminder text in its input data. It makes sure the notification
 * channel exists, then posts one notification titled with the app name, with the text expandable
 * as big text, dismissed when tapped.
 */
package cz.jalmevel.cityguide.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import cz.jalmevel.cityguide.R

// A planned block-cleaning reminder: shows its TEXT as a notification.
class CleaningWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26; creating one that already exists adds no second channel, so
        // this runs on every execution.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, applicationContext.getString(R.string.notification_settings), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Missing text ends the work as failed, and nothing is shown.
        val text = inputData.getString("TEXT") ?: return Result.failure()
        // The id comes from the work request's UUID, so each request posts its own notification
        // and a rerun of the same request replaces it.
        manager.notify(id.hashCode(), NotificationCompat.Builder(applicationContext, CHANNEL)
            .setSmallIcon(R.drawable.ic_notif_sync)
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .build())
        return Result.success()
    }

    companion object {
        const val CHANNEL = "channelCleaning"
    }
}
