/*
 * Turns a temporary widget setup into a real home-screen widget. The widgetIdIntent extra names
 * the temporary database record; its images are copied for the newest widget id, and its settings
 * and the widget's current size are saved as a new active record. The temporary files and record
 * are then removed, PhotoWidgetData is asked to redraw the new widget, and a widAddSuccess
 * broadcast is sent.
 */
package com.cyvelia.widgetphotoframe.widgetdata

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import ad.display.WidgetConfig
import ad.display.copyFile
import ad.display.getLatestWidgetId
import ad.display.PermissionDialog
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.WidgetInfoModel
import java.io.File

class AddWidgetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // A value of -1 means no widget id is available, and the receiver then does nothing.
        val id = getLatestWidgetId(context)
        // Defaults to 0 when the extra is absent, and that id is then looked up as the temporary
        // record.
        var widget_id: Int = intent.getIntExtra("widgetIdIntent", 0)

        // The findById result is forced with !!, so a missing temporary record, for example after
        // it was already deleted, throws here.
        if (id != -1) {
            //Copying and adding a widget to database
            val widgetInfo =
                PhotoWidgetDb.requireInstance().widgetInfoDao().findById(widget_id)!!

            var widgetInfoModel: WidgetInfoModel = WidgetInfoModel()

            widgetInfoModel.widId = id
            var image_path: String = ""
            // The list is one string with "  ,  " between paths; each path is copied under the new
            // id and the returned paths are joined with the same separator, so "a  ,  b" gives two
            // copies and one joined string.
            val imagelist = widgetInfo.imageList.split("  ,  ")
            for ((index, Segment) in imagelist.withIndex()) {
                val path = copyFile(Segment, id.toString())
                image_path = image_path + path
                // Keeps the separator off the last entry.
                if (index < imagelist.size - 1) {
                    image_path = image_path + "  ,  "
                }
            }

            val appWidgetManager: AppWidgetManager =
                AppWidgetManager.getInstance(context)
            // Any size key missing from this bundle reads as 0.
            val options: Bundle = appWidgetManager.getAppWidgetOptions(id)
            val width: Int
            val height: Int
            // Portrait pairs the minimum width with the maximum height; landscape pairs the
            // maximum width with the minimum height.
            if (context.resources.configuration.orientation
                == Configuration.ORIENTATION_PORTRAIT
            ) {
                width = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                height = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            } else {
                width = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
                height = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
            }

            widgetInfoModel.imageList = image_path
            widgetInfoModel.rotation = widgetInfo.rotation
            widgetInfoModel.mode = widgetInfo.mode
            widgetInfoModel.intervalMillis = widgetInfo.intervalMillis
            widgetInfoModel.space = widgetInfo.space
            widgetInfoModel.radius = widgetInfo.radius
            widgetInfoModel.isFlipManually = widgetInfo.isFlipManually
            widgetInfoModel.showLoading = widgetInfo.showLoading
            widgetInfoModel.isActive = true
            widgetInfoModel.collectionName = widgetInfo.collectionName
            widgetInfoModel.widWidth = width
            widgetInfoModel.widHeight = height

            // The new record is inserted before the temporary one is deleted below, and the
            // temporary record has already been read in full.
            PhotoWidgetDb.requireInstance().widgetInfoDao().insert(widgetInfoModel)
            // Deleting temp data
            if (PermissionDialog.hasPermissions(
                    context,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            ) {
                // Runs only when both storage permissions are held; without them the temporary
                // folder stays, but the temporary record is still deleted.
                val dir = File(WidgetConfig.tempDir)

                if (dir.exists()) {

                    if (dir.listFiles()!!.isNotEmpty()) {
                        for (tmpWidgetId in dir.listFiles()!!) {
                            // Only the files directly inside the matching folder are deleted
                            // before the folder itself, and File.delete fails on a directory that
                            // still has contents.
                            if (tmpWidgetId.name == widget_id.toString()) {
                                //Matching widget so deleting
                                for (tmpSegment in tmpWidgetId.listFiles()!!) {
                                    //delete every tmpSegment
                                    tmpSegment.delete()
                                }
                                // Only the matching folder goes; other widgets' entries stay.
                                tmpWidgetId.delete()
                            }
                        }
                    }
                }
            }
            PhotoWidgetDb.requireInstance().widgetInfoDao().deleteById(widget_id)

            // Redraws the new widget, by its id, through PhotoWidgetData's UPDATE_ACTION.
            val updateIntent = Intent(context, PhotoWidgetData::class.java)
            updateIntent.action = "UPDATE_ACTION"
            updateIntent.putExtra("appWidgetId", id)
            context.sendBroadcast(updateIntent)

            ////Broadcast
            val action = "widAddSuccess"
            // Sent as an implicit broadcast, so it reaches any receiver registered for the
            // "widAddSuccess" action.
            val widAddSuccess = Intent(action).apply {
                putExtra("widAddSuccess", true)
            }
            context.sendBroadcast(widAddSuccess)
        }
    }
}
