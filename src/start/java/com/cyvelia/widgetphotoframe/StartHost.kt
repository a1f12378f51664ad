package com.cyvelia.widgetphotoframe

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.cyvelia.widgetphotoframe.activities.DemoActivity
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.cyvelia.widgetphotoframe.datalayers.retrofit.RetrofitProvider
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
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
            "demo" -> demo(main)
            "exit" -> exit(tap(demo(main), R.id.tvSkip))
            "consent" -> consent(tap(tap(tap(demo(main), R.id.tvSkip), R.id.llSetting), R.id.llPrivacy))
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

    /** Waits (real time) for the server's answer, e.g. the ad data that sends Main to DemoActivity, then follows. */
    private fun demo(activity: Activity): Activity {
        if (activity is DemoActivity) return activity
        repeat(100) { if (shadowOf(app).peekNextStartedActivity() == null) { Thread.sleep(50); idle(1) } }
        return follow(activity)
    }

    /** Back from home: the exit screen with the other apps; one app's store dialog and Open; then the policy row. */
    private fun exit(home: Activity) {
        home.onBackPressed()
        val exit = follow(home)
        Thread.sleep(1000)
        idle(1)
        show(exit)
        exit.findViewById<View>(com.module.R.id.llAds1).performClick()
        dialog("StoreDialog")
        ShadowDialog.getLatestDialog().findViewById<View>(com.module.R.id.tvOpenStore).performClick()
        println("   -> ${shadowOf(app).nextStartedActivity?.data}")
        val policy = tap(exit, com.module.R.id.rlPolicy)
        println("   page: ${shadowOf(policy.findViewById<WebView>(com.module.R.id.webView)).lastLoadedUrl}")
    }

    private fun consent(settings: Activity) {
        repeat(100) { if (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvContinue) == null) { Thread.sleep(50); idle(1) } }
        dialog("ConsentDialog")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvContinue).performClick()
        repeat(20) { Thread.sleep(50); idle(1) }
        println("   posted: ${StubServer.posts()}")
    }

    /** Prints the texts of the dialog on screen and saves its screenshot. */
    private fun dialog(name: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        println("== $name")
        texts(root).forEach { println("   $it") }
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1000, root.measuredHeight)
        val bitmap = Bitmap.createBitmap(1000, root.measuredHeight, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(screens, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
