/*
 * Robolectric tests of the scheduled reminder and of push messages. setUp clears WorkManager's
 * static instance, so each test's application builds a fresh one. scheduleReminder opens home,
 * waits for the enqueued start work, checks its delay against getMinutesUntilWindow, runs it and
 * returns the single periodic reminder it leaves. runJob takes the pending JobScheduler job for a
 * work id, cancels it and calls SystemJobService.onStartJob directly. waitUntil polls a condition
 * while idling the main looper, because the awaited work may finish off the main thread. push
 * builds FCMIntentService and hands it a RemoteMessage made from a Bundle.
 */
package com.cyvelia.widgetphotoframe

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import ad.display.getMinutesUntilWindow
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobService
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.MainActivity
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.cyvelia.widgetphotoframe.notification.push.service.FCMIntentService
import com.cyvelia.widgetphotoframe.notification.workmanager.NotificationWorkManager
import com.cyvelia.widgetphotoframe.notification.workmanager.NotificationWorkStart
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    private lateinit var workManager: WorkManager

    @Before
    fun setUp() {
        // WorkManager keeps its instance in static fields: let this test's application build its own.
        WorkManagerImpl.setDelegate(null)
        // The field is private, so it is cleared by reflection; otherwise getInstance would keep
        // returning the instance bound to an earlier test's application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        workManager = WorkManager.getInstance(app)
        // The sticky connectivity broadcast is sent before any test starts work, as in the launch
        // helpers.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun homeSchedulesTheReminderWhichOpensSplash() {
        val reminder = scheduleReminder()
        runJob(reminder.id)
        waitUntil { notificationManager.activeNotifications.isNotEmpty() }
        // The reminder must be posted with id 1001 on the channel named after the package plus
        // ANDROID, with the app name as title and the description string as text.
        assertPosted(shadowOf(notificationManager).getNotification(1001), "ANDROID", app.getString(R.string.app_name), app.getString(R.string.notification_description))

        // Home opened again: its start work runs again and keeps the one periodic reminder there is.
        assertEquals(reminder.id, scheduleReminder().id)
    }

    @Test
    fun lateInTheDayTheReminderWaitsForTomorrowsStartHour() {
        // A zone where it is now 21:xx, past both 08:00 and 20:00.
        val zone = TimeZone.getDefault()
        // The offset is 21 minus the UTC hour, folded into -12..11: at UTC 03:xx, floorMod(21 - 3
        // + 12, 24) - 12 = -6, and GMT-06:00 turns 03:xx into 21:xx of the day before.
        val offset = Math.floorMod(21 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY] + 12, 24) - 12
        // %+03d writes a sign and two digits, so -6 becomes GMT-06:00 and 5 becomes GMT+05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
        try {
            scheduleReminder()
            // From 21:00 the next 08:00 is 660 minutes away and from 21:59 about 601, so the range
            // allows a minute of slack at the low end.
            assertTrue(getMinutesUntilWindow() in 599..660)
        } finally {
            // Restoring the default zone in finally keeps later tests in the same JVM on the
            // original zone, even when the assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun noReminderOnceAdsAreRemovedButTheScheduleGoesOn() {
        AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
        val reminder = scheduleReminder()
        val service = runJob(reminder.id)
        // With ads removed the job must still finish, and the reminder must stay ENQUEUED with
        // runAttemptCount 0, so the run did not count as a retry and posted nothing.
        waitUntil { shadowOf(service).isJobFinished }
        val info = workManager.getWorkInfoById(reminder.id).get()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(0, info.runAttemptCount)
        assertTrue(notificationManager.activeNotifications.isEmpty())
    }

    @Test
    fun pushWithANotificationIsPostedOnItsChannel() {
        // Seconds, not milliseconds: the notification id must lie between this second and the
        // second after posting.
        val before = System.currentTimeMillis() / 1000
        push(Bundle().apply {
            putString("gcm.notification.title", "New frames")
            putString("gcm.notification.body", "Fresh layouts are ready")
            // gcm.n.e set to 1 marks the message as carrying a notification, so
            // RemoteMessage.getNotification builds one from the gcm.notification keys.
            putString("gcm.n.e", "1")
        })
        val posted = notificationManager.activeNotifications.single()
        assertTrue(posted.id.toLong() in before..System.currentTimeMillis() / 1000)
        assertPosted(posted.notification, "PUSH", "New frames", "Fresh layouts are ready")
    }

    @Test
    fun noPushForDataOnlyMessagesNorOnceAdsAreRemoved() {
        // A data-only bundle has no notification part. The second push has one, but REMOVE_ADS_KEY
        // is already set, so neither push may post.
        push(Bundle().apply { putString("frames", "new") })
        AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
        push(Bundle().apply {
            putString("gcm.notification.title", "New frames")
            putString("gcm.n.e", "1")
        })
        assertTrue(notificationManager.activeNotifications.isEmpty())
    }

    private fun assertPosted(notification: Notification, channel: String, title: String, text: String) {
        // The channel id is the package name with the channel suffix appended, for example the
        // package name followed by PUSH.
        assertEquals(app.packageName + channel, notification.channelId)
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT))
        // The content intent must target SplashActivity, so tapping the notification starts the
        // app from its splash.
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    private fun push(data: Bundle) =
        Robolectric.buildService(FCMIntentService::class.java).create().get().onMessageReceived(RemoteMessage(data))

    /** Opens home, lets its start work run once due and returns the periodic reminder it enqueues. */
    private fun scheduleReminder(): WorkInfo {
        // Building MainActivity is what enqueues the start work; no launch intent is needed for
        // that.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        lateinit var start: WorkInfo
        waitUntil {
            // The start work is looked up by its class-name tag and taken only once it is
            // ENQUEUED; the captured WorkInfo feeds the later steps.
            workManager.getWorkInfosByTag(NotificationWorkStart::class.java.name).get()
                .firstOrNull { it.state == WorkInfo.State.ENQUEUED }?.also { start = it } != null
        }
        val delay = pendingJob(start.id).minLatencyMillis
        // The job's minimum latency must match getMinutesUntilWindow in milliseconds within 60 000
        // ms, since the two values are computed a moment apart.
        assertEquals(TimeUnit.MINUTES.toMillis(getMinutesUntilWindow()).toDouble(), delay.toDouble(), 60_000.0)
        runJob(start.id)
        waitUntil { workManager.getWorkInfoById(start.id).get().state == WorkInfo.State.SUCCEEDED }
        // The reminder is unique work named after NotificationWorkManager; single() throws if
        // opening home again added a second entry.
        return workManager.getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get().single()
    }

    private fun pendingJob(workId: UUID): JobInfo {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        lateinit var job: JobInfo
        waitUntil {
            // WorkManager's jobs carry the work id as text under EXTRA_WORK_SPEC_ID, which is how
            // the job for one work is picked out.
            scheduler.allPendingJobs.firstOrNull { it.extras.getString("EXTRA_WORK_SPEC_ID") == "$workId" }?.also { job = it } != null
        }
        return job
    }

    /** Plays JobScheduler once the job's delay and constraints are met: starts WorkManager's job service with it. */
    private fun runJob(workId: UUID): SystemJobService {
        val job = pendingJob(workId)
        // The job is cancelled so that it is no longer pending once it has been started here by
        // hand.
        app.getSystemService(JobScheduler::class.java).cancel(job.id)
        val service = Robolectric.buildService(SystemJobService::class.java).create().get()
        // Only the job id and extras are filled in; SystemJobService takes the work id from those
        // extras.
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        return service
    }

    private fun waitUntil(condition: () -> Boolean) {
        // At most 200 tries, 25 ms apart, which is about five seconds before the AssertionError.
        repeat(200) {
            if (condition()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }
}
