/*
 * Turns incoming push messages into local notifications that open the splash screen.
 * onMessageReceived first stores a channel id and a fresh notification id in the two mutable
 * fields, then calls sendOtherNotification, which reads those fields, so that order must be kept.
 * Messages without a notification payload are dropped, and nothing is shown while the
 * REMOVE_ADS_KEY preference is true.
 */
package com.cyvelia.widgetphotoframe.notification.push.service

import android.content.Intent
import ad.display.showNotification
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.cyvelia.widgetphotoframe.application.BaseApplication
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Date
import java.util.Random

@Suppress("DEPRECATION")
class FCMIntentService : FirebaseMessagingService() {
    /**
     * Only defers to the base class; the token is not stored or sent anywhere here.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
    }

    var channelId: String = ""

    private fun sendOtherNotification(data: RemoteMessage) {

        data.notification?.let {
            val title = it.title
            val message = it.body
            // Defaults to true so that if the application class cannot be read, a tap still opens
            // SplashActivity.
            var appIsRunning = true
            try {
                appIsRunning = BaseApplication.isRunning
            } catch (e: ExceptionInInitializerError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
            }

            val intent = if (appIsRunning) Intent(applicationContext, SplashActivity::class.java)
            else null

            intent?.let { intentData ->
                if (!AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
                    this@FCMIntentService.showNotification(
                        channelId,
                        notificationId,
                        title,
                        message,
                        intentData
                    )
                }

            } ?: run {
                // Reached only when appIsRunning is false; the notification then carries an empty
                // Intent with no target.
                if (!AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
                    val intent = Intent()
                    this@FCMIntentService.showNotification(
                        channelId,
                        notificationId,
                        title,
                        message,
                        intent
                    )
                }

            }
        }
    }

    var notificationId: Int = 0
    override fun onMessageReceived(data: RemoteMessage) {

        channelId = "${packageName}PUSH"

        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so toInt cannot overflow; for
        // example 3,000,000,000 s becomes 852,516,353. Two messages within the same second get the
        // same id.
        notificationId = try {
            // Will decrement the number by a reasonable amount to
            // avoid running into the max int value of Android.
            (Date().time / 1000L % Integer.MAX_VALUE).toInt()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Fallback id in the range 10 to 9008.
            Random().nextInt(9999 - 1000) + 10
        }

        sendOtherNotification(data)
    }
}
