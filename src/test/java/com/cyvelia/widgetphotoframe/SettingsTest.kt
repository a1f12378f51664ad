/*
 * Drives the settings screen as a user would: the home screen's settings row starts it, then each
 * row is tapped and the activity or dialog it opens is checked. Setup builds the settings activity
 * from the intent the home screen started. Each later assertion reads the launch that tap()
 * returns, so every tap is checked against the intent it started.
 */
package com.cyvelia.widgetphotoframe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cyvelia.widgetphotoframe.activities.LicenseDetailActivity
import com.cyvelia.widgetphotoframe.activities.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var settings: Activity

    @Before
    fun open() {
        val home = launchHome().get()
        home.findViewById<View>(R.id.llSetting).performClick()
        // Building from the recorded intent gives the screen the same extras the home screen sent.
        settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun tap(id: Int): Intent {
        settings.findViewById<View>(id).performClick()
        // Idling the main looper runs work the click posted, so the started intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun rowsOpenLicenceShareAndStore() {
        assertEquals(settings.getString(R.string.setting), settings.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        val licence = Robolectric.buildActivity(LicenseDetailActivity::class.java, tap(R.id.llLicense)).setup().get()
        assertEquals("file:///android_asset/license/license.html", shadowOf(licence.findViewById<WebView>(R.id.wvAll)).lastLoadedUrl)
        // A chooser wraps the real share intent in EXTRA_INTENT, so the text is read from the
        // inner intent; startsWith lets more text follow the share message.
        val shared = tap(R.id.llShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(settings.getString(R.string.share_text)))
        assertEquals("market://details?id=${settings.packageName}", tap(R.id.llRate).dataString)
        settings.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun updateCheckOpensTheStorePage() {
        settings.findViewById<View>(R.id.llUpdate).performClick()
        // The latest dialog is the one the update row just opened; its update-now button must
        // start the store page and close it.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvUpdateNow).performClick()
        assertEquals("market://details?id=${settings.packageName}", shadowOf(settings).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }
}
