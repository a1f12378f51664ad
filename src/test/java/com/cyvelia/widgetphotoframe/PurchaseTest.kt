/*
 * Robolectric tests of the ad-free purchase path through MainActivity.querySkuDetails. The outcome
 * is read from the AppPref keys REMOVE_ADS_KEY, ADS_CONSENT_SET_KEY, EEA_USER and
 * IS_PURCHASE_PENDING. Each test queues the purchases BillingClient should report with
 * setTestPurchases, opens home, runs the flow and drains the main looper before checking, and
 * tearDown empties the list again. buy makes the ad-free button visible before the flow, and
 * messagingTokens reaches Firebase Messaging's private token store by reflection, so a test can
 * watch an entry disappear.
 */
package com.cyvelia.widgetphotoframe

import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.MainActivity
import com.cyvelia.widgetphotoframe.activities.SplashActivity
import com.google.android.gms.ads.AdView
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter rather than a stored value, so each read fetches the preferences from the
     * current AppPref instance.
     */
    private val prefs get() = AppPref.getInstance().sharedPreferences

    @Before
    fun setUp() {
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @After
    fun tearDown() = BillingClient.setTestPurchases(emptyList())

    @Test
    fun unpaidAdFreeFlowKeepsTheAds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Four seconds of looper time let the splash hand over before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // Not installed from a store: the ad-free button stays hidden; its buy dialog would call querySkuDetails.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivInApp).visibility)
        val banner = main.findViewById<ViewGroup>(R.id.rlAds).getChildAt(0)
        main.querySkuDetails()
        idle()
        // Without a paid purchase, REMOVE_ADS_KEY must stay false while ADS_CONSENT_SET_KEY ends
        // up true.
        assertFalse(prefs.getBoolean("REMOVE_ADS_KEY", false))
        assertTrue(prefs.getBoolean("ADS_CONSENT_SET_KEY", false))
        // The unpaid flow completed: the banner was loaded anew.
        val reloaded = main.findViewById<ViewGroup>(R.id.rlAds).getChildAt(0)
        assertTrue(reloaded is AdView)
        // assertNotSame shows the child is a new AdView and not the banner captured before the
        // flow.
        assertNotSame(banner, reloaded)
    }

    @Test
    fun paidPurchaseIsAcknowledgedAndRemovesAds() {
        val main = openMain()
        // A token entry is written into the store before buying, and the closing waitUntil
        // requires it to be removed once ads are removed.
        val tokens = messagingTokens().apply { edit().putString("|T|000000000000|*", "token").commit() }
        val purchase = Purchase("ad_free", PurchaseState.PURCHASED, false, "order-1")
        buy(main, purchase)
        // A PURCHASED purchase that was not acknowledged must come out acknowledged.
        assertTrue(purchase.isAcknowledged)
        assertAdsRemoved(main)
        waitUntil { !tokens.contains("|T|000000000000|*") }
    }

    @Test
    fun ownedPurchaseGoesThroughTheOwnedPurchases() {
        val main = openMain()
        // This purchase is already acknowledged (third argument true), and ads must still be
        // removed.
        buy(main, Purchase("ad_free", PurchaseState.PURCHASED, true, "order-1"))
        assertAdsRemoved(main)
    }

    @Test
    fun pendingPurchaseRemovesNoAdsAndHomeShowsItsDialog() {
        BillingClient.setTestPurchases(listOf(Purchase("ad_free", PurchaseState.PENDING, false, "order-1")))
        val main = openMain()
        assertFalse(prefs.getBoolean("REMOVE_ADS_KEY", false))
        main.querySkuDetails()
        idle()
        assertTrue(prefs.getBoolean("IS_PURCHASE_PENDING", false))
        assertFalse(prefs.getBoolean("REMOVE_ADS_KEY", false))
        // Clearing the recorded dialogs means getLatestDialog can only return a dialog shown by
        // the second openMain.
        ShadowDialog.reset()
        openMain()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvBuy))
    }

    @Test
    fun otherProductsChangeNothing() {
        // A purchase of another product must stay unacknowledged and leave REMOVE_ADS_KEY and the
        // pending flag as they were.
        val other = Purchase("premium_frames", PurchaseState.PURCHASED, false, "order-2")
        BillingClient.setTestPurchases(listOf(other))
        AppPref.getInstance().setValue("IS_PURCHASE_PENDING", true)
        // The splash is built without the launcher intent, and the main looper is only drained,
        // never advanced.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        assertFalse(other.isAcknowledged)
        assertFalse(prefs.getBoolean("REMOVE_ADS_KEY", false))
        assertTrue(prefs.getBoolean("IS_PURCHASE_PENDING", false))
        assertTrue(prefs.getBoolean("ADS_CONSENT_SET_KEY", false))
    }

    private fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** The user pays in the store, then the buy dialog's button starts the purchase flow. */
    private fun buy(main: MainActivity, purchase: Purchase) {
        BillingClient.setTestPurchases(listOf(purchase))
        // As a store install shows it.
        main.findViewById<View>(R.id.ivInApp).visibility = View.VISIBLE
        // querySkuDetails is called directly here, after the purchase is queued and the button is
        // shown.
        main.querySkuDetails()
        idle()
    }

    private fun assertAdsRemoved(main: MainActivity) {
        assertTrue(prefs.getBoolean("REMOVE_ADS_KEY", false))
        // The reads default to true, so these checks fail unless each key is stored as false
        // rather than simply missing.
        assertFalse(prefs.getBoolean("ADS_CONSENT_SET_KEY", true))
        assertFalse(prefs.getBoolean("EEA_USER", true))
        // The ad-free button must be hidden once ads are removed.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivInApp).visibility)
    }

    /** Firebase Messaging's own token store. */
    private fun messagingTokens(): SharedPreferences {
        // getInstance is called first so that the static store exists before reflection reads it.
        FirebaseMessaging.getInstance()
        // The static store field is read with get(null), and that object's own store field holds
        // the SharedPreferences; both fields are private to Firebase Messaging.
        val store = FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)
        return store.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(store) as SharedPreferences
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            Thread.sleep(25)
            idle()
        }
        throw AssertionError("timed out")
    }
}
