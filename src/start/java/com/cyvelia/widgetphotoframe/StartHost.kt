package com.cyvelia.widgetphotoframe

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.appwidget.AppWidgetManager
import android.os.Environment
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.cyvelia.widgetphotoframe.activities.PhotoWidgetEditActivity
import stubs.media.MediaStoreStub
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import android.content.ComponentName
import android.os.Bundle
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.test.platform.app.InstrumentationRegistry
import com.cyvelia.widgetphotoframe.datalayers.model.FinalImageModel
import com.cyvelia.widgetphotoframe.widgetdata.PhotoWidgetData
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import org.robolectric.shadows.ShadowDialog
import com.cyvelia.widgetphotoframe.activities.DemoActivity
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.cyvelia.widgetphotoframe.datalayers.retrofit.RetrofitProvider
import stubs.server.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: plays Android's part (the launcher, the user granting permissions, the providers
 * Robolectric does not start) and follows the app from its launcher activity, printing each
 * screen's visible texts and saving a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        // The maker's ad, consent and store server is the stand-in server on this machine.
        System.setProperty(RetrofitProvider.SERVER_URL_PROPERTY, StubServer.start())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("com.cyvelia.widgetphotoframe.provider", PackageManager.GET_META_DATA)!!)
        // Android hands a receiver of CONNECTIVITY_ACTION the sticky connectivity broadcast at once.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = follow(Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get())
        // -Dscreen=NAME goes on from the home screen the way a user would.
        when (System.getProperty("screen", "")) {
            "gallery" -> openSettings().let { showResult(it, pick(tap(it, R.id.llGallery), 3)) }
            "edit" -> toFilters(pick(tap(openSettings(), R.id.llGallery), 2))
            "widget" -> {
                showWidget("Widget-TreeMap", addWidget("Trip", hexagon = false))
                showWidget("Widget-Hexagon", addWidget("Trip", hexagon = true))
            }
            "collection" -> collection(home(main))
            "demo" -> demo(main)
            "exit" -> exit(home(main))
            "consent" -> consent(tap(tap(home(main), R.id.llSetting), R.id.llPrivacy))
            "info" -> showStep(tap(home(main), R.id.llInfo))
            "tutorial" -> tap(home(main), R.id.ivTutorial)
            "preview" -> preview(tap(home(main), R.id.ivTutorial))
            "settings" -> tap(home(main), R.id.llSetting)
            "license" -> println("   loaded: " + shadowOf(tap(tap(home(main), R.id.llSetting), R.id.llLicense).findViewById<WebView>(R.id.wvAll)).lastLoadedUrl)
            "update" -> dialog(tap(tap(home(main), R.id.llSetting), R.id.llUpdate), "UpdateCheckDialog")
            "rate" -> dialog(tap(home(main), R.id.ivRateHome), "RateDialog")
            else -> Unit
        }
    }

    /** Shows the activity, then each activity it (or the app) starts in turn; returns the last. */
    private fun follow(first: Activity): Activity {
        var activity = first
        show(activity)
        while (true) {
            idle(5)
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: return activity
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            idle(2)
            show(activity)
        }
    }

    /** Taps the view, then follows what it opens. */
    private fun tap(activity: Activity, id: Int): Activity {
        activity.findViewById<View>(id).performClick()
        return follow(activity)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        val root = activity.window.decorView
        println("== $name")
        texts(root).forEach { println("   $it") }
        val width = 1080
        val height = 1920
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(screens, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Photos in two folders, the device's media store over them, then widget settings. */
    private fun openSettings(): Activity {
        val root = Environment.getExternalStorageDirectory()
        listOf("DCIM/Camera" to Color.rgb(30, 120, 200), "Pictures/Trips" to Color.rgb(220, 120, 40)).forEachIndexed { f, (dir, colour) ->
            val folder = File(root, dir).apply { mkdirs() }
            repeat(6) { n ->
                val bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888)
                Canvas(bitmap).apply {
                    drawColor(colour)
                    drawCircle(80f + n * 64, 180f, 70f, Paint().apply { color = Color.rgb(250, 230 - n * 30, 60 + n * 30) })
                }
                val file = File(folder, "IMG_$f$n.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                file.setLastModified(1_700_000_000_000L - (f * 10 + n) * 60_000L)
            }
        }
        MediaStoreStub.folder = root
        Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
        // The cropper asks EGL for the largest texture, which Robolectric lacks: a device's value is cached first.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 4096)
        // The launcher opens the widget's configure screen as a widget is added.
        return Robolectric.buildActivity(PhotoWidgetEditActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get()
    }

    /** Opens the second folder, then picks its first photos and shows the gallery. */
    private fun pick(gallery: Activity, count: Int): Activity {
        settle()
        row(gallery, R.id.rvFolderView, 1).performClick()
        settle()
        repeat(count) { row(gallery, R.id.rvImageView, it).performClick() }
        settle()
        show(gallery)
        return gallery
    }

    /** Next on the gallery; Android hands its result to widget settings. */
    private fun showResult(settings: Activity, gallery: Activity) {
        gallery.findViewById<View>(R.id.ivNext).performClick()
        shadowOf(settings).receiveResult(gallery.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        idle(1)
        show(settings)
    }

    /** The picked strip's edit, rotate, then Next to the filter previews. */
    private fun toFilters(gallery: Activity) {
        row(gallery, R.id.rvSelectedImages, 0).findViewById<View>(R.id.ivEditImage).performClick()
        val edit = follow(gallery)
        settle()
        edit.findViewById<View>(R.id.ivRotate).performClick()
        settle()
        edit.findViewById<View>(R.id.ivNext).performClick()
        settle()
        show(edit)
    }

    private fun row(activity: Activity, list: Int, position: Int) =
        activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /** Lets background loads (media, Glide, the cropper) post their results. */
    private fun settle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun widgets() = AppWidgetManager.getInstance(app)

    /** The size the launcher gives the widget, in dp. */
    private fun widgetSize() = Bundle().apply {
        for (key in listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) putInt(key, 300)
        for (key in listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) putInt(key, 200)
    }

    /** Four photos of plain colours, as the gallery hands them back. */
    private fun photos(): ArrayList<FinalImageModel> {
        val dir = File(app.cacheDir, "photos").apply { mkdirs() }
        val colours = listOf(0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835)
        return ArrayList(colours.mapIndexed { index, colour ->
            val file = File(dir, "photo$index.jpg")
            val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(colour.toInt()) }
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            FinalImageModel(file.path, index)
        })
    }

    /** The launcher adds a widget and opens its configure screen; the user picks the mode and saves it under [name]. */
    private fun addWidget(name: String, hexagon: Boolean): Int {
        val id = shadowOf(widgets()).createWidget(PhotoWidgetData::class.java, R.layout.widget_photo)
        widgets().updateAppWidgetOptions(id, widgetSize())
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, PhotoWidgetEditActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("imagesList", photos())
        val edit = Robolectric.buildActivity(PhotoWidgetEditActivity::class.java, configure).setup().get()
        if (hexagon) {
            edit.findViewById<View>(R.id.llMode).performClick()
            ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbHexa).performClick()
        }
        edit.findViewById<SeekBar>(R.id.sbWhiteSpace).progress = 3
        edit.findViewById<SeekBar>(R.id.seekBar).progress = 12
        show(edit)
        edit.findViewById<View>(R.id.btnUpdate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtColName).setText(name)
        dialog.findViewById<View>(R.id.tvSave).performClick()
        idle(1)
        return id
    }

    /** Draws the widget's view at its size, as the home screen would show it. */
    private fun showWidget(name: String, id: Int) {
        val view = shadowOf(widgets()).getViewFor(id)
        val density = app.resources.displayMetrics.density
        val width = (300 * density).toInt()
        val height = (200 * density).toInt()
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF607D8B.toInt()) }
        view.draw(Canvas(bitmap))
        println("== $name (widget $id: ${PhotoWidgetDb.requireInstance().widgetInfoDao().findById(id)?.collectionName})")
        texts(view).forEach { println("   $it") }
        FileOutputStream(File(screens, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Two widgets, one then removed from the home screen; the list, then the inactive one pinned again. */
    private fun collection(main: Activity) {
        addWidget("Beach", hexagon = false)
        val removed = addWidget("Garden", hexagon = true)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, PhotoWidgetData::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed))
        idle(1)
        val list = tap(main, R.id.llWidgetList)
        shadowOf(widgets()).setRequestPinAppWidgetSupported(true)
        list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvCollection).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.ivAddColl).performClick()
        // The launcher's pin dialog covers the list; it binds the widget with its size, then sends the callback.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list)
        val pinned = widgets().getAppWidgetIds(ComponentName(app, PhotoWidgetData::class.java)).max()
        widgets().updateAppWidgetOptions(pinned, widgetSize())
        idle(1)
        println("== list finishing after the pin: ${list.isFinishing}")
        showWidget("Widget-Pinned", pinned)
    }
    /** Waits (real time) for the server's answer, e.g. the ad data that sends Main to DemoActivity, then follows. */
    private fun demo(activity: Activity): Activity {
        if (activity is DemoActivity) return activity
        repeat(100) { if (shadowOf(app).peekNextStartedActivity() == null) { Thread.sleep(50); idle(1) } }
        return follow(activity)
    }

    /** The home screen again: the server's data sends Main to Demo, whose Skip returns to Main. */
    private fun home(main: Activity) = tap(demo(main), R.id.tvSkip)

    /** Back from home: the exit screen with the other apps; one app's store dialog and Open; then the policy row. */
    private fun exit(home: Activity) {
        home.onBackPressed()
        val exit = follow(home)
        Thread.sleep(1000)
        idle(1)
        show(exit)
        exit.findViewById<View>(com.module.R.id.llAds1).performClick()
        dialog(exit, "StoreDialog")
        ShadowDialog.getLatestDialog().findViewById<View>(com.module.R.id.tvOpenStore).performClick()
        println("   -> ${shadowOf(app).nextStartedActivity?.data}")
        val policy = tap(exit, com.module.R.id.rlPolicy)
        println("   page: ${shadowOf(policy.findViewById<WebView>(com.module.R.id.webView)).lastLoadedUrl}")
    }

    private fun consent(settings: Activity) {
        repeat(100) { if (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvContinue) == null) { Thread.sleep(50); idle(1) } }
        dialog(settings, "ConsentDialog")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvContinue).performClick()
        repeat(20) { Thread.sleep(50); idle(1) }
        println("   posted: ${StubServer.posts()}")
    }

    /** Shows the latest dialog's window at the width the app gave it. */
    private fun dialog(activity: Activity, name: String) {
        idle(2)
        val window = ShadowDialog.getLatestDialog().window!!
        val root = window.decorView
        val width = window.attributes.width.takeIf { it > 0 } ?: activity.resources.displayMetrics.widthPixels
        println("== $name (${window.attributes.width} px wide, screen ${activity.resources.displayMetrics.widthPixels} px)")
        texts(root).forEach { println("   $it") }
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap = Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(screens, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lets Lottie's loader thread hand over the step's animation, then shows its first frame. */
    private fun showStep(activity: Activity) {
        ShadowChoreographer.setPaused(true)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        show(activity)
    }

    /** Opens the first tutorial and plays the media framework: the clip (1 s, its media info registered) is prepared for the video view. */
    private fun preview(tutorials: Activity) {
        tutorials.findViewById<RecyclerView>(R.id.rvTutorial).getChildAt(0).performClick()
        val preview = follow(tutorials)
        val video = shadowOf(preview.findViewById<VideoView>(R.id.videoPreview))
        val clip = Uri.parse(video.videoPath)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), ShadowMediaPlayer.MediaInfo(1000, 0))
        video.onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource(app, clip); prepare() })
        idle(1)
        show(preview)
    }
}
