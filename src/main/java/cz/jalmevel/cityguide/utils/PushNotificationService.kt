/*
 * Keeps the notification server's record of this device current. getIdToken reads the push id and
 * caches it in the prefs, and callUpdate posts that id with the instance name.
 */
package cz.jalmevel.cityguide.utils

import com.onesignal.OneSignal

import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.preparator.CityguideClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The device's push registration as the servers know it.
object PushNotificationService {

    // The push service's id for this device, kept as the instance id.
    suspend fun getIdToken(): String? =
        (OneSignal.getDeviceState()?.userId ?: CityguidePrefs.instanceIdFromToken)?.also { CityguidePrefs.instanceIdFromToken = it }

    // Sends the device's push id and name to the notification server; force sends even an unchanged id.
    fun callUpdate(force: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            // Read before getIdToken, which overwrites the stored id, so the comparison sees the
            // previous value.
            val known = CityguidePrefs.instanceIdFromToken
            val token = getIdToken() ?: return@launch
            if (force || token != known) {
                try {
                    // A blocking execute on the IO dispatcher; a failure is only printed.
                    CityguideClient.notificationInstance.updateToken(NotificationUpdateReq(token, CityguidePrefs.getInstanceName())).execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
