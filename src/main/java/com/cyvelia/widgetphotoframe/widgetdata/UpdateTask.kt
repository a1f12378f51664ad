/*
 * Periodic tick for an auto-flipping widget. The owning Timer calls run off the main thread; the
 * body is posted to the handler and re-reads the widget's database record for each check. Each
 * tick ends in one of three ways: a NEXT_ACTION broadcast to PhotoWidgetData, a cleared
 * next/previous mark, or a cancelled timer.
 */
package com.cyvelia.widgetphotoframe.widgetdata

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import ad.display.WidgetConfig
import ad.logging.Logger
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import java.util.Timer
import java.util.TimerTask

/**
 * Timer tick that hops onto the handler's thread and then either advances the widget, clears its
 * next/previous mark, or stops this timer.
 */
class UpdateTask(
    private val handler: Handler,
    private val timer: Timer,
    private val widgetData: PhotoWidgetData,
    private val appWidgetId: Int,
    private val context: Context,
    private val intent: Intent
) : TimerTask() {

    override fun run() {
        handler.post {
            // Existence is checked with the intent's appWidgetId extra, while the later lookups
            // use the constructor's appWidgetId; extras!! throws if the intent carries no extras.
            if (PhotoWidgetDb.requireInstance().widgetInfoDao().findById(intent.extras!!.getInt("appWidgetId")) != null) {

                // An interval of 0 means no auto update, and the else branch then cancels the
                // timer.
                if (PhotoWidgetDb.requireInstance().widgetInfoDao().findById(appWidgetId)!!.intervalMillis != 0L) {
                    val widgetTimers = WidgetConfig.timers
                    // Stores this timer in the shared map under the widget id on every tick,
                    // replacing any timer stored earlier for that id.
                    widgetTimers.put(appWidgetId, timer)
                    Logger.log("widcall", "timernotnull")

                    // After a manual next/previous with an interval of 30 s or less, this tick
                    // skips advancing and only clears the next/previous mark.
                    if (PhotoWidgetDb.requireInstance().widgetInfoDao()
                            .findById(intent.extras!!.getInt("appWidgetId"))!!.isNextOrPre
                        && PhotoWidgetDb.requireInstance().widgetInfoDao()
                            .findById(appWidgetId)!!.intervalMillis <= 30000
                    ) {
                        //Flip
                        Logger.log("widcall", "ispre")

                        // For example, with intervalMillis 20000 and the mark set, this tick only
                        // clears it, and the next tick 20 s later advances; at 60000 the tick
                        // always advances.
                        PhotoWidgetDb.requireInstance().widgetInfoDao()
                            .updateNextOrPre(appWidgetId, false)

                    } else {
                        Logger.log("widcall", "prenot")
                        val widget = Intent(context, PhotoWidgetData::class.java)
                        widget.action =
                            PhotoWidgetData.NEXT_ACTION
                        widget.putExtra("broad", true)
                        widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        context.sendBroadcast(widget)
                    }
                } else {
                    //No more auto update
                    Logger.log("widcall", "null")
                    timer.cancel()
                }
            } else {
                Logger.log("widcall", "null")
                // A cancelled Timer cannot be rescheduled, so auto updates for this widget stop
                // until a new Timer is created.
                timer.cancel()
            }
        }
    }
}
