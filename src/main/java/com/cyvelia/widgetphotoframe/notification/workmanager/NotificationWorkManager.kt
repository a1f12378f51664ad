/*
 * Periodic worker that posts a fixed reminder notification, built from the app_name and
 * notification_description strings, on a channel named after the package plus "ANDROID".
 * NotificationWorkStart schedules it, and it skips posting while REMOVE_ADS_KEY is true.
 */
package com.cyvelia.widgetphotoframe.notification.workmanager

import android.content.Context
import androidx.work.WorkerParameters
import ad.display.createNotificationIntent
import ad.display.showNotification
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.application.BaseApplication

class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) :
    androidx.work.Worker(context, workerParams) {

    override fun doWork(): Result {

        val channelId = "${context.packageName}ANDROID"
        val intent = context.createNotificationIntent()
        val title = context.resources.getString(R.string.app_name)
        val description = context.resources.getString(R.string.notification_description)
        if (!AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            // The cast throws ClassCastException unless the application object is a
            // BaseApplication; the id comes from that shared object, not from this worker.
            context.showNotification(
                channelId,
                (applicationContext as BaseApplication).notificationId,
                title,
                description,
                intent
            )
        }

        // Success is reported whether or not a notification was posted, so the periodic schedule
        // continues.
        return Result.success()
    }
}
