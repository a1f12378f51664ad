/*
 * One-shot worker whose only job is to schedule NotificationWorkManager every 12 hours, only while
 * the device has a network connection, and then report success.
 */
package com.cyvelia.widgetphotoframe.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The class name serves both as the tag and as the unique work name used below.
        val myWorkRequest = PeriodicWorkRequest.Builder(
            NotificationWorkManager::class.java, 12, TimeUnit.HOURS
        )
            .addTag(NotificationWorkManager::class.java.name)
            .setConstraints(constraints)
            .build()

        // KEEP leaves an already enqueued schedule untouched, so running this worker again neither
        // restarts the 12-hour period nor adds a second copy.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name,
            ExistingPeriodicWorkPolicy.KEEP,
            myWorkRequest
        )

        return Result.success()
    }
}
