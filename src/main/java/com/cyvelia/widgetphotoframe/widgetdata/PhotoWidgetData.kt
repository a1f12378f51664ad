/*
 * Drives the photo frame home-screen widget from its row in PhotoWidgetDb. Each draw reads the
 * row, renders the photos into one bitmap as split rounded rectangles or a hexagon grid, and
 * pushes it with previous and next buttons through RemoteViews. Without a row, the widget shows a
 * tap-to-edit message instead. Custom broadcasts either redraw and restart the interval timer, or
 * move the visible photo one step. Size changes and deletions are written back to the row, and
 * interval timers are kept in WidgetConfig.timers by widget id.
 */
package com.cyvelia.widgetphotoframe.widgetdata

import ad.display.WidgetConfig
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.activities.PhotoWidgetEditActivity
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.WidgetInfoModel
import java.util.Timer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Home-screen widget drawing the photos of the collection stored under its widget id.
 */
class PhotoWidgetData : AppWidgetProvider() {

    /**
     * Only redraws; the interval timer starts on UPDATE_ACTION, not here.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) draw(context, appWidgetManager, id)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super dispatches the system widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, and their actions match none of the branches below.
        super.onReceive(context, intent)
        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        when (intent.action) {
            UPDATE_ACTION -> {
                draw(context, AppWidgetManager.getInstance(context), id)
                startTimer(context, id)
            }
            // Button taps come from flipIntent, which adds no "broad" extra, so they count as
            // manual. Senders that add the extra do not mark isNextOrPre.
            NEXT_ACTION -> flip(context, id, 1, !intent.hasExtra("broad"))
            PREVIOUS_ACTION -> flip(context, id, -1, !intent.hasExtra("broad"))
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        // Portrait takes the min width and max height, landscape the max width and min height.
        val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val width = newOptions.getInt(if (portrait) AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH else AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val height = newOptions.getInt(if (portrait) AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT else AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        // The new size is stored first, so the draw below renders at it.
        PhotoWidgetDb.requireInstance().widgetInfoDao().updateSize(appWidgetId, width, height)
        draw(context, appWidgetManager, appWidgetId)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            // Each removed widget has ignoreInterval called for it. Its row is only marked
            // inactive, not removed.
            WidgetConfig.ignoreInterval(id)
            PhotoWidgetDb.requireInstance().widgetInfoDao().updateActive(id, false)
        }
    }

    private fun startTimer(context: Context, id: Int) {
        // ignoreInterval runs before a new timer is stored in WidgetConfig.timers under the same
        // id, which replaces any earlier entry there.
        WidgetConfig.ignoreInterval(id)
        // A missing row or an interval of 0 or less schedules nothing.
        val interval = PhotoWidgetDb.requireInstance().widgetInfoDao().findById(id)?.intervalMillis ?: 0L
        if (interval > 0) {
            val timer = Timer()
            // The application context is handed over because the task keeps running after this
            // receiver's onReceive returns.
            val task = UpdateTask(Handler(Looper.getMainLooper()), timer, this, id, context.applicationContext,
                Intent().putExtra("appWidgetId", id))
            // The first tick comes one full interval after the update, then one per interval; 5000
            // ms fires at 5 s, 10 s, 15 s.
            timer.scheduleAtFixedRate(task, interval, interval)
            WidgetConfig.timers[id] = timer
        }
    }

    // A manual flip marks isNextOrPre, so a timer of 30 s or less skips its next tick.
    private fun flip(context: Context, id: Int, step: Int, manual: Boolean) {
        val dao = PhotoWidgetDb.requireInstance().widgetInfoDao()
        // A widget without a row or without photos does not move.
        val model = dao.findById(id) ?: return
        val count = photos(model).size
        if (count == 0) return
        if (manual) dao.updateNextOrPre(id, true)
        // Adding count before the modulo keeps a backward step from going negative. With 4 photos,
        // visibleItem 0 and step -1 give (0 - 1 + 4) % 4 = 3, the last photo; step 1 from 3 gives
        // 0.
        dao.updateVisibleItem(id, (model.visibleItem + step + count) % count)
        val manager = AppWidgetManager.getInstance(context)
        // With showLoading set, the progress bar appears through a partial update before the
        // slower full render, and draw hides it again.
        if (model.showLoading) {
            val loading = RemoteViews(context.packageName, R.layout.widget_photo)
            loading.setViewVisibility(R.id.pbWidgetLoader, View.VISIBLE)
            manager.partiallyUpdateAppWidget(id, loading)
        }
        draw(context, manager, id)
    }

    private fun draw(context: Context, manager: AppWidgetManager, id: Int) {
        val model = PhotoWidgetDb.requireInstance().widgetInfoDao().findById(id)
        val views = RemoteViews(context.packageName, R.layout.widget_photo)
        // Every full draw hides the loader, ending any spinner a flip showed.
        views.setViewVisibility(R.id.pbWidgetLoader, View.GONE)
        if (model == null) {
            views.setViewVisibility(R.id.tvWidgetEmpty, View.VISIBLE)
            // Tapping the message opens the editor for this widget. The widget id as request code
            // keeps each widget's PendingIntent separate.
            val edit = Intent(context, PhotoWidgetEditActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            views.setOnClickPendingIntent(R.id.tvWidgetEmpty,
                PendingIntent.getActivity(context, id, edit, PendingIntent.FLAG_UPDATE_CURRENT))
        } else {
            views.setViewVisibility(R.id.tvWidgetEmpty, View.GONE)
            views.setImageViewBitmap(R.id.ivWidgetFrame, render(context, model))
            // The arrows show only when manual flipping is on, but their click intents are set
            // either way.
            val arrows = if (model.isFlipManually) View.VISIBLE else View.GONE
            views.setViewVisibility(R.id.tvWidgetPrevious, arrows)
            views.setViewVisibility(R.id.tvWidgetNext, arrows)
            views.setOnClickPendingIntent(R.id.tvWidgetPrevious, flipIntent(context, id, PREVIOUS_ACTION, 0))
            views.setOnClickPendingIntent(R.id.tvWidgetNext, flipIntent(context, id, NEXT_ACTION, 1))
        }
        manager.updateAppWidget(id, views)
    }

    private fun flipIntent(context: Context, id: Int, action: String, code: Int): PendingIntent {
        val intent = Intent(context, PhotoWidgetData::class.java).setAction(action)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // Request code id * 2 + code gives each widget two distinct broadcasts: widget 3 gets 6
        // for previous and 7 for next. FLAG_UPDATE_CURRENT therefore replaces only the same
        // widget's same button.
        return PendingIntent.getBroadcast(context, id * 2 + code, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Stored paths are joined with "  ,  ", two spaces on each side, and empty pieces between
     * separators are dropped.
     */
    private fun photos(model: WidgetInfoModel) = model.imageList.split("  ,  ").filter { it.isNotEmpty() }

    // Draws every photo, starting at visibleItem, into one frame of the stored size (dp, at most 600 px).
    private fun render(context: Context, model: WidgetInfoModel): Bitmap {
        val density = context.resources.displayMetrics.density
        // The scale is the screen density, capped so the longer side stays at most 600 px. A 300 x
        // 150 dp widget at density 3 uses min(3, 600 / 300) = 2, giving 600 x 300 px. The inner
        // max(1, ...) avoids dividing by zero for an unset size.
        val scale = min(density, 600f / max(1, max(model.widWidth, model.widHeight)))
        val width = max(1, (model.widWidth * scale).toInt())
        val height = max(1, (model.widHeight * scale).toInt())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paths = photos(model)
        // With no photos, the blank transparent bitmap of the frame size is returned.
        if (paths.isEmpty()) return bitmap
        // Rotates the list so visibleItem comes first, and the first photo takes the first tile. 4
        // photos with visibleItem 2 give the order 2, 3, 0, 1.
        val ordered = List(paths.size) { paths[(model.visibleItem + it) % paths.size] }
        val side = min(width, height).toFloat()
        // space and radius are percentages of the shorter side: space 5 on a 300 px side gives a
        // 15 px gap.
        val gap = side * model.space / 100f
        val frame = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Mode 1 picks hexagons; any other mode uses the split rectangles.
        val tiles = if (model.mode == 1) {
            hexagons(frame, ordered.size, gap)
        } else {
            // A radius of -1 means square corners.
            val corner = if (model.radius == -1) 0f else side * model.radius / 100f
            ArrayList<RectF>().also { treeMap(frame, ordered.size, width >= height, it) }.map { rect ->
                rect.inset(gap / 2, gap / 2)
                Path().apply { addRoundRect(rect, corner, corner, Path.Direction.CW) }
            }
        }
        val canvas = Canvas(bitmap)
        // The whole canvas turns about the frame centre, so tile corners can fall outside the
        // bitmap and be cut off.
        canvas.rotate(model.rotation.toFloat(), width / 2f, height / 2f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        for ((index, tile) in tiles.withIndex()) {
            val bounds = RectF().also { tile.computeBounds(it, true) }
            // Tiles under one pixel wide or high are skipped, as are photos that fail to decode,
            // and that area stays transparent.
            if (bounds.width() < 1f || bounds.height() < 1f) continue
            val photo = decode(ordered[index], bounds.width(), bounds.height()) ?: continue
            // Centre crop: the largest part of the photo with the tile's aspect ratio.
            val ratio = min(photo.width / bounds.width(), photo.height / bounds.height())
            // For example, a 4000 x 3000 photo in a 200 x 200 tile gives ratio min(20, 15) = 15.
            // The crop is then 3000 x 3000, starting at x 500, y 0.
            val cropW = (bounds.width() * ratio).toInt()
            val cropH = (bounds.height() * ratio).toInt()
            val left = (photo.width - cropW) / 2
            val top = (photo.height - cropH) / 2
            canvas.save()
            // save and restore around the clip keep one tile's clip from narrowing the next.
            canvas.clipPath(tile)
            canvas.drawBitmap(photo, Rect(left, top, left + cropW, top + cropH), bounds, paint)
            canvas.restore()
            // Each decoded photo is recycled once drawn, so only one is held at a time.
            photo.recycle()
        }
        return bitmap
    }

    // Splits the rectangle in two by photo count, turning the cut direction at each level.
    private fun treeMap(rect: RectF, count: Int, vertical: Boolean, out: MutableList<RectF>) {
        // count is never 0 here, since render returns early without photos and each split gives
        // both halves at least one.
        if (count == 1) {
            out.add(rect)
            return
        }
        // The first part takes count / 2 photos and the same share of the side. 5 photos split 2
        // and 3 at 40 percent, so in the end every tile gets exactly 1 / count of the area.
        val first = count / 2
        val part = first.toFloat() / count
        // vertical means cutting across the width. render starts with it when the frame is at
        // least as wide as tall, so the first cut divides the longer side.
        if (vertical) {
            val x = rect.left + rect.width() * part
            treeMap(RectF(rect.left, rect.top, x, rect.bottom), first, false, out)
            treeMap(RectF(x, rect.top, rect.right, rect.bottom), count - first, false, out)
        } else {
            val y = rect.top + rect.height() * part
            treeMap(RectF(rect.left, rect.top, rect.right, y), first, true, out)
            treeMap(RectF(rect.left, y, rect.right, rect.bottom), count - first, true, out)
        }
    }

    // Pointy-top hexagons in rows, every odd row shifted by half a hexagon, centred in the frame.
    private fun hexagons(frame: RectF, count: Int, gap: Float): List<Path> {
        // columns is the ceiling of the square root, and rows is just enough to hold count. 5
        // photos give 3 columns and 2 rows; 4 give 2 and 2.
        val columns = ceil(sqrt(count.toDouble())).toInt()
        val rows = (count + columns - 1) / columns
        val root3 = sqrt(3f)
        // Offset rows need half a hexagon of extra width, counted only when there is more than one
        // row.
        val shift = if (rows > 1) 0.5f else 0f
        // A pointy-top hexagon of radius r is sqrt(3) r wide and 2r tall, and its rows step 1.5 r.
        // The radius chosen is the largest that fits both the total width and the total height.
        val radius = min(frame.width() / (root3 * (columns + shift)), frame.height() / (2f + 1.5f * (rows - 1)))
        val hexWidth = root3 * radius
        // startX and startY are the first hexagon's centre, placed so the whole grid is centred on
        // the frame.
        val startX = frame.centerX() - hexWidth * (columns + shift) / 2 + hexWidth / 2
        val startY = frame.centerY() - radius * (2f + 1.5f * (rows - 1)) / 2 + radius
        // Corners sit gap / 2 inside the layout radius, at least 1 px, which leaves space between
        // neighbours.
        val size = max(1f, radius - gap / 2)
        return List(count) { index ->
            val row = index / columns
            // Odd rows shift right by half a hexagon so they nest into the row above.
            val cx = startX + hexWidth * (index % columns) + if (row % 2 == 1) hexWidth / 2 else 0f
            val cy = startY + 1.5f * radius * row
            Path().apply {
                for (corner in 0 until 6) {
                    // Corner 0 is at -90 degrees, straight up on screen, which makes the top
                    // pointed; the others follow every 60 degrees.
                    val angle = Math.toRadians(60.0 * corner - 90)
                    val x = cx + size * Math.cos(angle).toFloat()
                    val y = cy + size * Math.sin(angle).toFloat()
                    if (corner == 0) moveTo(x, y) else lineTo(x, y)
                }
                close()
            }
        }
    }

    private fun decode(path: String, width: Float, height: Float): Bitmap? {
        // The first pass reads only the dimensions and allocates no pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample size doubles while the image would still cover the tile at the next step. A
        // 4000 x 3000 photo for a 200 x 200 tile stops at 8 and decodes to 500 x 375. For a file
        // the decoder cannot read, the second decode returns null and render skips that tile.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    companion object {
        /**
         * These are the actions of the custom broadcasts handled in onReceive; flipIntent sends
         * the next and previous ones.
         */
        const val UPDATE_ACTION = "UPDATE_ACTION"
        const val NEXT_ACTION = "NEXT_ACTION"
        const val PREVIOUS_ACTION = "PREVIOUS_ACTION"
    }
}
