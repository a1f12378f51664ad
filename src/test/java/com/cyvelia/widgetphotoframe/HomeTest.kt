/*
 * Robolectric tests of the home screen. Each test starts home through launchHome, taps a view with
 * tap, then checks the next started intent, the latest dialog or a stored preference. tap clicks
 * the view and then drains the main looper, so posted work, started activities and shown dialogs
 * exist before the assertions read them. The @After hook empties the billing test purchases, so a
 * purchase queued by one test is not reported in the next.
 */
package com.cyvelia.widgetphotoframe

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.CollectionActivity
import com.cyvelia.widgetphotoframe.activities.SettingActivity
import com.cyvelia.widgetphotoframe.activities.TutorialActivity
import com.cyvelia.widgetphotoframe.activities.WidgetStepsActivity
import com.module.activities.ExitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After
    fun noPurchases() = BillingClient.setTestPurchases(emptyList())

    /**
     * findViewById throws if the id is missing from the current layout, so a renamed view fails
     * here rather than at the assertion.
     */
    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val home = launchHome().get()
        // Each view id maps to the activity its click must start; nextStartedActivity pops one
        // intent per call, so each assertion sees only the launch from that tap.
        mapOf(R.id.llInfo to WidgetStepsActivity::class.java, R.id.llWidgetList to CollectionActivity::class.java,
            R.id.ivTutorial to TutorialActivity::class.java, R.id.llSetting to SettingActivity::class.java).forEach { (id, screen) ->
            tap(home, id)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun rateDialogIsNineTenthsWideAndOpensTheStore() {
        val home = launchHome().get()
        tap(home, R.id.ivRateHome)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog width must equal integer nine tenths of the screen width; on a 320-pixel-wide
        // display that is 320 * 9 / 10 = 288.
        assertEquals(home.resources.displayMetrics.widthPixels * 9 / 10, dialog.window!!.attributes.width)
        dialog.findViewById<View>(R.id.tvRateNow).performClick()
        // Rate now must start an intent whose data is the market URI for this app's own package.
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
    }

    // The ad-free button shows only for store installs; its handler is what is tapped here.
    @Test
    fun adFreeOfflineShowsNoConnectionDialog() {
        val home = launchHome().get()
        // With the active network info set to null, the shadowed ConnectivityManager reports no
        // network before the tap.
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(home, R.id.ivInApp)
        // The no-connection dialog is recognized by its ivClose view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ivClose))
    }

    @Test
    fun buyDialogStartsTheBillingFlow() {
        val home = launchHome().get()
        // A pending ad_free purchase is queued before the tap, so the flow started by tvBuyNow
        // must store IS_PURCHASE_PENDING as true.
        BillingClient.setTestPurchases(listOf(Purchase("ad_free", Purchase.PurchaseState.PENDING, false, "token")))
        tap(home, R.id.ivInApp)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBuyNow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppPref.getInstance().sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false))
    }

    @Test
    fun pendingPurchaseShowsPendingDialog() {
        // The pending flag is set before launch, so the pending dialog, recognized by tvBuy, must
        // appear while home starts.
        AppPref.getInstance().setValue("IS_PURCHASE_PENDING", true)
        launchHome()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvBuy))
    }

    @Test
    fun backOpensExitAndOnlyLeavingForAnotherAppClosesTheTask() {
        val home = launchHome()
        // Back must start ExitActivity, and the pause and stop that follow must not finish home.
        home.get().onBackPressed()
        val exitIntent = shadowOf(home.get()).nextStartedActivity
        assertEquals(ExitActivity::class.java.name, exitIntent.component!!.className)
        home.pause().stop()
        assertFalse(home.get().isFinishing)
        val exit = Robolectric.buildActivity(ExitActivity::class.java, exitIntent).setup().get()
        // No finishes only the exit screen.
        tap(exit, R.id.btnNo)
        assertTrue(exit.isFinishing)
        // A second pass of restart, resume, pause and stop after that does finish home, unlike the
        // first stop.
        home.restart().resume().pause().stop()
        assertTrue(home.get().isFinishing)
        val exitAgain = Robolectric.buildActivity(ExitActivity::class.java, exitIntent).setup().get()
        tap(exitAgain, R.id.btnYes)
        assertTrue(exitAgain.isFinishing)
    }
}
