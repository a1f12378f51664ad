/*
 * Shared launch helpers and tests for the splash screen. launchSplash sends a sticky connectivity
 * broadcast, builds SplashActivity from the app's launcher intent and advances the main looper by
 * four seconds. launchHome first points RetrofitProvider.SERVER_URL_PROPERTY at a StubServer
 * started on an empty data folder, then builds MainActivity from the intent the splash started.
 * Tests in the other files open home through launchHome.
 */
package com.cyvelia.widgetphotoframe

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.DemoActivity
import com.cyvelia.widgetphotoframe.activities.MainActivity
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.cyvelia.widgetphotoframe.datalayers.retrofit.RetrofitProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/** The user's start: the launcher opens SplashActivity, which opens the home screen (the server is up, with no data). */
fun launchHome(): ActivityController<MainActivity> {
    // The URL returned by StubServer.start is published through the system property before any
    // activity is built.
    System.setProperty(RetrofitProvider.SERVER_URL_PROPERTY, StubServer.start(File("target/no-server-data")))
    val splash = launchSplash().get()
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
}

private fun launchSplash(): ActivityController<SplashActivity> {
    val app = RuntimeEnvironment.getApplication()
    // A sticky broadcast is also delivered to receivers registered after it was sent, so the
    // splash sees a connectivity change even though it registers later.
    app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    // idleFor moves the looper clock forward four seconds and runs every runnable posted by the
    // splash that falls due within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    return splash
}

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashOpensMainOnceOnline() {
        val splash = launchSplash()
        // The version label on the splash layout must read exactly Version 1.0.1.
        assertEquals("Version 1.0.1", splash.get().findViewById<TextView>(R.id.tvAppVersion).text.toString())
        assertEquals(MainActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component!!.className)
        // Leaving the splash once it handed over must not end the process (exitProcess would end this JVM).
        splash.pause().stop()
    }

    @Test
    fun offlineWithChangedStatusOpensDemo() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network and isStatusChanged set, the splash must start DemoActivity
        // instead of MainActivity.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        AppPref.getInstance().setValue("isStatusChanged", true)
        val splash = launchSplash().get()
        assertEquals(DemoActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
