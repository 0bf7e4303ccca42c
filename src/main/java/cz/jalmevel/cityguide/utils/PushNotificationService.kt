package cz.jalmevel.cityguide.utils

import com.onesignal.OneSignal

// The device's push registration as the servers know it.
object PushNotificationService {

    // The push service's id for this device, kept as the instance id.
    suspend fun getIdToken(): String? =
        (OneSignal.getDeviceState()?.userId ?: CityguidePrefs.instanceIdFromToken)?.also { CityguidePrefs.instanceIdFromToken = it }
}
