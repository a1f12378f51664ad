/*
 * Sets up process-wide state when the app starts. It marks the app running, opens the preferences
 * and the widget database, starts Firebase and records the window dimensions. It also gives
 * WorkManager a default configuration.
 */
package com.cyvelia.widgetphotoframe.application

import android.app.Application
import ad.display.setWindowDimensions
import androidx.work.Configuration
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import com.google.firebase.FirebaseApp

class BaseApplication : Application(), Configuration.Provider {

    val notificationId = 1001

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        // Application.onCreate runs before any activity or widget receiver, so AppPref and
        // PhotoWidgetDb are ready when those read them.
        AppPref.init(this)
        PhotoWidgetDb.init(this)
        FirebaseApp.initializeApp(this)
        setWindowDimensions()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        var isInBackground = false
        var isRunning = false
    }
}
