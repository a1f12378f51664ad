package com.cyvelia.widgetphotoframe

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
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
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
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
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("com.cyvelia.widgetphotoframe.provider", PackageManager.GET_META_DATA)!!)
        // Android hands a receiver of CONNECTIVITY_ACTION the sticky connectivity broadcast at once.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = follow(Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get())
        // -Dscreen=NAME goes on from the home screen the way a user would.
        when (System.getProperty("screen", "")) {
            "info" -> settle(tap(main, R.id.llInfo))
            "tutorial" -> tap(main, R.id.ivTutorial)
            "preview" -> preview(tap(main, R.id.ivTutorial))
            "settings" -> tap(main, R.id.llSetting)
            "license" -> println("   loaded: " + shadowOf(tap(tap(main, R.id.llSetting), R.id.llLicense).findViewById<WebView>(R.id.wvAll)).lastLoadedUrl)
            "update" -> dialog(tap(tap(main, R.id.llSetting), R.id.llUpdate), "UpdateCheckDialog")
            "rate" -> dialog(tap(main, R.id.ivRateHome), "RateDialog")
            "exit" -> follow(main.apply { onBackPressed() })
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

    /** Shows the latest dialog's window at the width the app gave it. */
    private fun dialog(activity: Activity, name: String) {
        idle(2)
        val window = ShadowDialog.getLatestDialog().window!!
        val root = window.decorView
        println("== $name (${window.attributes.width} px wide, screen ${activity.resources.displayMetrics.widthPixels} px)")
        texts(root).forEach { println("   $it") }
        root.measure(View.MeasureSpec.makeMeasureSpec(window.attributes.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap = Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(screens, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lets Lottie's loader thread hand over the step's animation, then shows its first frame. */
    private fun settle(activity: Activity) {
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
