/*
 * Process-wide, in-memory settings and constants shared by the widget code. These include the
 * screen width that PermissionDialog uses to size its window, intent keys, the data file name and
 * directory paths. It also holds per-widget Timer and RemoteViews maps keyed by appWidgetId.
 */
package ad.display

import android.os.Environment
import android.widget.RemoteViews
import com.common.module.model.Consent
import java.io.File
import java.util.HashMap
import java.util.Timer

object WidgetConfig {

    var screenWidth = 0
    var consent: Consent? = null
    val buttonKey: String = "button"
    val packageKey: String = "packageName"
    val accountKey: String = "accountName"
    val adDataFileName: String = "adDataFile"
    val launchedFromNotifKey: String = "launchedFromNotif"
    /**
     * Computed once, when the object is first accessed.
     */
    val widgetDir: String = Environment.getExternalStorageDirectory().toString() + File.separator + "WidgetPhotoFrame"
    private val imagesDir: String = widgetDir + File.separator + "WidgetPhotoFrameImages"
    val tempDir: String =  WidgetConfig.widgetDir + File.separator + ".temp"

    val defaultInterval: Int = 9
    var mode = 0
    var rotation = 0
    var intervalMillis: Long = 0
    var intervalLabel: String = "Interval off"
    var startTime = 8

    val timers = HashMap<Int, Timer>()
    val remoteViews = HashMap<Int, RemoteViews>()

    /**
     * Removes and cancels this widget's timer, and does nothing when no timer is registered.
     */
    fun ignoreInterval(appWidgetId: Int) {
        timers.remove(appWidgetId)?.cancel()
    }
}
