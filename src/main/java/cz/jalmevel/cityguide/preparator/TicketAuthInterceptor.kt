/*
 * Adds three identifying headers to each outgoing OkHttp request before sending it on: the push
 * device user id, an id token from PushNotificationService, and the configured customer id.
 */
package cz.jalmevel.cityguide.preparator

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.utils.PushNotificationService
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class TicketAuthInterceptor:Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val req = request.newBuilder()
        val deviceState = OneSignal.getDeviceState()
        // Missing device state or user id still sends DeviceId, with an empty value.
        req.header("DeviceId", deviceState?.userId ?: "")
        runBlocking {
            req.header("InstanceId", "${PushNotificationService.getIdToken()}")
        }
        req.header("CustomerId", "${RC.general.customerId}")
        return chain.proceed(req.build())
    }
}

// The id headers (DeviceId, InstanceId, CustomerId) the ticket and reservation instances add.
typealias AuthByIdInterceptor = TicketAuthInterceptor
