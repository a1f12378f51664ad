/*
 * Helpers for the app's Android side: notification launch and display, widget id lookup, timing of
 * a daily window, share/rate/settings intents, installer and network checks, and file storage
 * under WidgetConfig's widget and temp folders. Most functions are extensions on Context or
 * Activity, so callers invoke them from any screen or service. copyFile and saveBitmap create the
 * widget, temp and sub-folder chain before they write, so they do not depend on createDirectories
 * having run first.
 */
package ad.display

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.cyvelia.widgetphotoframe.widgetdata.PhotoWidgetData
import com.module.R

import ad.logging.Logger

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * NEW_TASK plus CLEAR_TASK starts SplashActivity as the root of a fresh task, dropping any
 * existing activities. The boolean extra lets the splash screen tell a notification launch from a
 * normal one.
 */
fun Context.createNotificationIntent(): Intent {
    val intent = Intent(this, SplashActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    intent.putExtra(WidgetConfig.launchedFromNotifKey, true)
    return intent
}

/**
 * Returns the highest id among placed PhotoWidgetData widgets, or 0 when none are placed.
 */
fun getLatestWidgetId(context: Context): Int {
    var latestId = 0
    val appWidgetIds = AppWidgetManager.getInstance(context)
        .getAppWidgetIds(ComponentName(context, PhotoWidgetData::class.java))
    appWidgetIds.forEach {
        if (it > latestId) {
            latestId = it
        }
    }

    return latestId
}

// Minutes until today's start hour; once that has passed, until twelve hours after it; once both
// have passed, until tomorrow's start hour.
fun getMinutesUntilWindow(): Long {
    val calendar = Calendar.getInstance()
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()
    calendar1[Calendar.HOUR_OF_DAY] = WidgetConfig.startTime
    calendar1[Calendar.MINUTE] = 0
    calendar1[Calendar.SECOND] = 0

    calendar2[Calendar.HOUR_OF_DAY] = WidgetConfig.startTime + 12
    calendar2[Calendar.MINUTE] = 0
    calendar2[Calendar.SECOND] = 0

    val currentTime = calendar.time
    val d1 = calendar1.time
    val d2 = calendar2.time

    // Worked example with startTime 8: at 10:30 d1 has passed, so the result is the span to 20:00,
    // 570 minutes; at 21:00 both have passed, so the result is the span to 08:00 tomorrow, 660
    // minutes.
    var diff = d1.time - currentTime.time
    if (diff <= 0) {
        diff = d2.time - currentTime.time
    }
    if (diff <= 0) {
        calendar1.add(Calendar.DATE, 1)
        diff = calendar1.timeInMillis - currentTime.time
    }

    // toMinutes truncates, so 90 minutes and 40 seconds returns 90.
    return TimeUnit.MILLISECONDS.toMinutes(diff)
}

fun Context.shareApp(shareText: String) {
    val sharingIntent = Intent()
    sharingIntent.action = Intent.ACTION_SEND
    // The store link is built from this app's own package name and placed after a blank line.
    sharingIntent.putExtra(
        Intent.EXTRA_TEXT,
        shareText + "\n\n" + "https://play.google.com/store/apps/details?id=$packageName"
    )
    sharingIntent.type = "text/plain"
    startActivity(Intent.createChooser(sharingIntent, "Share"))
}

fun Context.showNotification(
    channelId: String,
    id: Int,
    title: String?,
    message: String?,
    intent: Intent
) {
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Request code 0 with FLAG_ONE_SHOT yields a pending intent that can be sent only once.
    val contentIntent = PendingIntent.getActivity(
        this, 0,
        intent,
        PendingIntent.FLAG_ONE_SHOT
    )
    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val notificationColor = ContextCompat.getColor(this, R.color.colorPrimary)

    // On Android O and later a notification is dropped unless its channel exists, so the channel
    // is registered on every call; registering an existing id again does not create a duplicate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name: CharSequence = getString(com.cyvelia.widgetphotoframe.R.string.scheduled_notification)
        val description: String = getString(com.cyvelia.widgetphotoframe.R.string.scheduled_notification)
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val mChannel = NotificationChannel(channelId, name, importance)
        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.BLUE
        mChannel.enableVibration(true)
        mChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(mChannel)
    }

    val builder = NotificationCompat.Builder(this, channelId)
    builder.setSmallIcon(com.cyvelia.widgetphotoframe.R.drawable.ic_notification)
    builder.setContentTitle(title)
    builder.setContentText(message)
    val bigText = NotificationCompat.BigTextStyle()
    bigText.bigText(message)
    builder.setStyle(bigText)
    builder.setAutoCancel(true)
    builder.setSound(soundUri)
    // DEFAULT_ALL also asks for the default sound, vibration and lights alongside the explicit
    // sound URI.
    builder.setDefaults(Notification.DEFAULT_ALL)
    builder.color = notificationColor
    builder.setContentIntent(contentIntent)
    notificationManager.notify(id, builder.build())
}

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
fun Context.setWindowDimensions() {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    val screenWidth = size.x
    val screenHeight = size.y

    // The width is stored directly, while the height goes only to WidgetConfig.ignoreInterval.
    WidgetConfig.screenWidth = screenWidth
    WidgetConfig.ignoreInterval(screenHeight)
}

fun Context.verifyInstallerId(): Boolean {
    val trustedInstallers = ArrayList(
        listOf(
            "com.android.vending",
            "com.google.android.feedback",
            "com.sec.android.app.samsungapps",
            "com.realmestore.app",
            "com.amazon.venezia",
            "vivo",
            "xiaomi",
            "com.heytap.market"
        )
    )

    // A null installer, as with side-loaded installs, falls through to false.
    val installerPackageName = packageManager.getInstallerPackageName(packageName)

    installerPackageName?.let { installer ->
        trustedInstallers.forEach { trustedInstaller ->
            if (installer.contains(trustedInstaller)) {
                return true
            }
        }

        return false
    }

    return false
}

fun Context.isConnectingToInternet(): Boolean {
    // The application context is tried first; if that lookup throws, this context's own lookup is
    // used, and if both fail connectivity stays null and the result is false.
    var connectivity: ConnectivityManager? = null
    try {
        connectivity = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    } catch (e: Exception) {
        e.printStackTrace()
        // Fall back to this context's own service lookup
        try {
            connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    try {
        if (connectivity != null) {
            // From Lollipop on, only the active network is checked, and connecting counts as
            // online; on older releases every network is scanned and only a fully CONNECTED one
            // counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val info = connectivity.activeNetworkInfo
                return info != null && info.isConnectedOrConnecting
            } else {
                val info: Array<NetworkInfo>? = connectivity.allNetworkInfo
                if (info != null) {
                    for (i in info.indices) {
                        val anInfo = info[i]
                        if (anInfo.state == NetworkInfo.State.CONNECTED) {
                            Logger.log("Utils", "isConnectingToInternet: NETWORKNAME=${anInfo.typeName}")
                            return true
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Any exception from the connectivity queries is swallowed and the result becomes false.
        e.printStackTrace()
    }
    return false
}

fun createDirectories() {
    val widgetDirectory = File(WidgetConfig.widgetDir)

    if (!widgetDirectory.exists()) {
        // mkdirs also creates any missing parent folders.
        widgetDirectory.mkdirs()
    }

    val tempDirectory = File(WidgetConfig.tempDir)

    if (!tempDirectory.exists()) {
        tempDirectory.mkdirs()
    }
}

fun Activity.openSettingScreen(requestCode: Int) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    // A requestCode of 0 or less opens the app details screen without expecting a result.
    if (requestCode > 0) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

fun Context.rateApp() {
    val uri = Uri.parse("market://details?id=$packageName")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // NO_HISTORY keeps the store screen out of the back stack; NEW_DOCUMENT is added only
        // where the platform supports it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    } else {
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
    }
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        // When no app handles the market scheme, the same listing opens as a web page instead.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
    }
}

// Copies the file into the temp sub-folder unless a copy already exists; returns "" if copying fails.
fun copyFile(inputPath: String, directory: String): String {
    val assetDirectory = File(WidgetConfig.widgetDir)

    if (!assetDirectory.exists()) {
        assetDirectory.mkdir()
    }

    val tempDirectory = File(WidgetConfig.tempDir)

    if (!tempDirectory.exists()) {
        tempDirectory.mkdir()
    }

    val outputDirectory = File(WidgetConfig.tempDir, directory)
    if (!outputDirectory.exists()) {
        outputDirectory.mkdirs()
    }

    val mFile = File(inputPath)
    // The copy keeps the source file name, so the target is tempDir/directory/name.
    val opFile = File(outputDirectory, mFile.name)

    // An existing file with the same name is reused as is; its contents are not compared with the
    // source.
    if (opFile.exists()) {
        return opFile.path
    }

    try {
        FileInputStream(inputPath).use { fromPath ->
            FileOutputStream(opFile.path).use { toPath ->
                val buffer = ByteArray(1024)
                var length: Int
                // Reads up to 1024 bytes at a time until read returns -1 at end of stream.
                while (fromPath.read(buffer).also { length = it } != -1) {
                    toPath.write(buffer, 0, length)
                }

                toPath.flush()
            }
        }
    } catch (ex: Exception) {
        // A partial copy is removed, so a later call copies the file again.
        opFile.delete()
        return ""
    }

    return opFile.path
}

fun saveBitmap(bitmap: Bitmap, directory: String): String {
    val assetDirectory = File(WidgetConfig.widgetDir)

    if (!assetDirectory.exists()) {
        assetDirectory.mkdir()
    }

    val tempDirectory = File(WidgetConfig.tempDir)

    if (!tempDirectory.exists()) {
        tempDirectory.mkdir()
    }

    val outputDirectory = File(WidgetConfig.tempDir, directory)
    if (!outputDirectory.exists()) {
        outputDirectory.mkdirs()
    }

    // The name combines the folder name and the current millisecond time, e.g. directory "crop"
    // gives crop_1234.jpg, so successive saves get new files.
    val path = File(outputDirectory, "${directory}_${System.currentTimeMillis()}.jpg")

    try {
        // JPEG at quality 100; exceptions thrown while writing are caught, and the path is
        // returned in every case.
        FileOutputStream(path).use { fileOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
        }
    } catch (ex: Exception) {
    }

    return path.path
}
