/*
 * Robolectric tests of the behaviour that depends on StubServer: home saving ad data, the Demo and
 * Exit screens built from it, the banner slot, the consent dialog and its posts, and the store
 * version check. setUp starts the server on its default data and publishes its URL through
 * RetrofitProvider.SERVER_URL_PROPERTY. serve can restart the server on a folder holding one
 * written file, and tearDown stops it, clears the property and empties the billing test purchases.
 * await drains the main looper and polls, returning quietly on timeout, so the following assertion
 * reports any failure. dialogAfter returns the dialog an action opened by searching only dialogs
 * shown after the action.
 */
package com.cyvelia.widgetphotoframe

import ad.display.FileStore
import ad.display.WidgetConfig
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.callback.CompleteCallback
import app.version.VersionCallback
import app.version.VersionChecker
import app.version.VersionComparator
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.model.Consent
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.DemoActivity
import com.cyvelia.widgetphotoframe.activities.MainActivity
import com.cyvelia.widgetphotoframe.activities.SettingActivity
import com.cyvelia.widgetphotoframe.datalayers.retrofit.RetrofitProvider
import com.cyvelia.widgetphotoframe.datalayers.serverad.OnAdLoaded
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.module.activities.ExitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File

/** Jobs 12, 13 and 15 against the stand-in server: ad data, Demo, Exit, ad slots, consent, store version. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = AppPref.getInstance().sharedPreferences
    private lateinit var base: String
    /**
     * The done callback sets this flag, so a test that passes done can check that the completion
     * callback ran.
     */
    private var completed = false
    private val done = object : CompleteCallback {
        override fun onComplete() { completed = true }
    }

    @Before
    fun setUp() {
        serve(null)
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @After
    fun tearDown() {
        StubServer.stop()
        System.clearProperty(RetrofitProvider.SERVER_URL_PROPERTY)
        BillingClient.setTestPurchases(emptyList())
    }

    /** Serves stubs/data, or a folder holding just the one file given (path to text). */
    private fun serve(file: Pair<String, String>?) {
        // The file is written under cacheDir/server at the given relative path, with parent
        // folders created first; with null, no folder is made and the server starts on its default
        // data.
        val data = file?.let { File(app.cacheDir, "server").apply { File(this, it.first).apply { parentFile!!.mkdirs() }.writeText(it.second) } }
        // base keeps the returned URL, so policy links can be compared against it.
        base = if (data == null) StubServer.start() else StubServer.start(data)
        System.setProperty(RetrofitProvider.SERVER_URL_PROPERTY, base)
    }

    private fun await(until: () -> Boolean) {
        // At most 100 rounds, 50 ms apart, which is about five seconds; the looper is drained
        // before each check, so main-thread callbacks run first.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    /**
     * Home is opened with the comeFromDemo extra, the same extra Demo's skip button sends back;
     * mainSavesTheAdDataAndHandsOverToDemo opens it without that extra.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("comeFromDemo", true)).setup().get()

    /** The dialog holding view [id] that [action] brings (Main also shows the update dialog). */
    private fun dialogAfter(id: Int, action: () -> Unit): Dialog {
        // Counting the dialogs before the action and dropping that many afterwards keeps an
        // earlier dialog holding the same view from being returned.
        val before = ShadowDialog.getShownDialogs().size
        action()
        var dialog: Dialog? = null
        // Of the new dialogs, the last one holding the view is taken, so any other dialog shown
        // meanwhile is passed over.
        await { dialog = ShadowDialog.getShownDialogs().drop(before).lastOrNull { it.findViewById<View>(id) != null }; dialog != null }
        return dialog!!
    }

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun mainSavesTheAdDataAndHandsOverToDemo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        // After the hand-over, home must be finishing and the saved data file must hold the
        // fetched ad list, which names Collage Maker.
        assertTrue(main.isFinishing && FileStore.readDataFile(app).contains("Collage Maker"))
        val demo = Robolectric.buildActivity(DemoActivity::class.java, next).setup().get()
        assertEquals("Photo Frame Pro", demo.findViewById<TextView>(R.id.tvName).text)
        val install = demo.findViewById<TextView>(R.id.tvNavigate)
        assertEquals("Install", install.text)
        // Glide clears the view when it starts and sets the logo once it has loaded.
        await { demo.findViewById<ImageView>(R.id.ivLogo).drawable != null }
        assertNotNull(demo.findViewById<ImageView>(R.id.ivLogo).drawable)
        install.performClick()
        // Install must open the store page of the app that Demo shows.
        assertEquals("https://play.google.com/store/apps/details?id=com.samplestudio.photoframepro", shadowOf(app).nextStartedActivity.dataString)
        demo.findViewById<View>(R.id.tvSkip).performClick()
        val back = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // Skip must return to MainActivity with comeFromDemo set and must finish Demo.
        assertTrue(back.hasExtra("comeFromDemo") && demo.isFinishing)
    }

    @Test
    fun exitShowsFourOtherAppsTheirStoreDialogAndThePolicy() {
        val main = home()
        // Back is pressed only once the data file is filled, because Exit reads its app list from
        // that file.
        await { FileStore.readDataFile(app).isNotEmpty() }
        main.onBackPressed()
        val exit = Robolectric.buildActivity(ExitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The four slot names are compared as a set, so their order on screen does not matter.
        val names = listOf(R.id.tvAds1, R.id.tvAds2, R.id.tvAds3, R.id.tvAds4).map { exit.findViewById<TextView>(it).text.toString() }
        assertEquals(setOf("Photo Editor", "Collage Maker", "Status Saver", "Wallpapers"), names.toSet())
        val dialog = dialogAfter(R.id.tvOpenStore) { exit.findViewById<View>(R.id.llAds3).performClick() }
        assertEquals(names[2], dialog.findViewById<TextView>(R.id.tvAppName).text)
        dialog.tap(R.id.tvOpenStore)
        // The store link's query is id= followed by a package built from the shown name with
        // spaces removed and lower-cased; for example, Status Saver gives statussaver.
        assertEquals("id=com.samplestudio." + names[2].replace(" ", "").lowercase(), shadowOf(app).nextStartedActivity.data!!.query)
        exit.findViewById<View>(R.id.rlPolicy).performClick()
        val policy = shadowOf(app).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        // The policy screen gets the server's privacy_policy.html address, built on base, in its
        // url extra.
        assertEquals(base + "files/privacy_policy.html", policy.getStringExtra("url"))
    }

    @Test
    fun exitShowsOneRowForTwoAppsAndNoneOnceAdsAreRemoved() {
        // Two apps fill a single row: the ad layout is shown but the second row, llHorizontal2, is
        // hidden.
        FileStore.writeDataFile(app, """{"data":[{"adsOfThisCategory":[{"appName":"A"},{"appName":"B"}]}]}""")
        val exit = Robolectric.buildActivity(ExitActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, exit.findViewById<View>(R.id.rlAdLayout).visibility)
        assertEquals(View.GONE, exit.findViewById<View>(R.id.llHorizontal2).visibility)
        assertEquals(setOf("A", "B"), setOf(exit.findViewById<TextView>(R.id.tvAds1).text, exit.findViewById<TextView>(R.id.tvAds2).text))
        FileStore.writeDataFile(app, """{"data":[{"adsOfThisCategory":[{"appName":"A"},{"appName":"B"},{"appName":"C"}]}]}""")
        // Three apps keep the layout shown, an empty data list hides it, and with REMOVE_ADS_KEY
        // set it also stays hidden.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(ExitActivity::class.java).setup().get().findViewById<View>(R.id.rlAdLayout).visibility)
        FileStore.writeDataFile(app, """{"data":[]}""")
        assertEquals(View.GONE, Robolectric.buildActivity(ExitActivity::class.java).setup().get().findViewById<View>(R.id.rlAdLayout).visibility)
        AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
        assertEquals(View.GONE, Robolectric.buildActivity(ExitActivity::class.java).setup().get().findViewById<View>(R.id.rlAdLayout).visibility)
    }

    @Test
    fun errorOrFailedAnswerLeavesTheFileAlone() {
        // The served ad file reports isError true, so its answer must be handled like a failed
        // request.
        serve("ads/YOUR_AD_APP_KEY.json" to """{"isError":true,"changeStatus":{},"data":[{"adsOfThisCategory":[]}]}""")
        FileStore.writeDataFile(app, "saved")
        val main = home()
        // On the first pass the server answers with the error file, and on the second it is
        // stopped; both must report false and leave the saved text untouched.
        for (stop in listOf(false, true)) {
            if (stop) StubServer.stop()
            var loaded: Boolean? = null
            main.loadServerAds(object : OnAdLoaded {
                override fun adLoad(value: Boolean) { loaded = value }
            })
            await { loaded != null }
            assertEquals(false, loaded)
            assertEquals("saved", FileStore.readDataFile(app))
        }
        // Neither answer may set isStatusChanged.
        assertFalse(prefs.getBoolean("isStatusChanged", false))
    }

    @Test
    fun bannerLoadsOnlyWithConsentAndNoAdRemovalAndHidesWithoutFill() {
        // Consent is recorded up front, so home builds an AdView in the banner slot.
        AppPref.getInstance().setValue("ADS_CONSENT_SET_KEY", true)
        val banner = home().findViewById<ViewGroup>(R.id.rlAds)
        assertTrue(banner.getChildAt(0) is AdView)
        // Idling lets the ad request finish; with no fill the banner container must be hidden.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, banner.visibility)
        AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
        // With REMOVE_ADS_KEY set, a new home adds no child to the banner slot.
        assertEquals(0, home().findViewById<ViewGroup>(R.id.rlAds).childCount)
    }

    @Test
    fun privacyRowShowsTheServerTextsThenPostsAndStoresEachChoice() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val row = settings.findViewById<View>(R.id.llPrivacy)
        // The row opens the consent dialog with the server's texts; dialog is reassigned for the
        // second round.
        var dialog = dialogAfter(R.id.tvContinue) { row.performClick() }
        assertEquals("How the app and our partners use your data", dialog.findViewById<TextView>(R.id.tvPrivacyTitle).text)
        dialog.tap(R.id.tvLearnMore)
        assertEquals(base + "files/privacy_policy.html", shadowOf(app).nextStartedActivity.dataString)
        // Choosing non-personalized ads must post button2, set both consent keys and leave
        // ConsentInformation at NON_PERSONALIZED.
        dialog.tap(R.id.tvNonPersonalize)
        await { StubServer.posts().isNotEmpty() }
        assertEquals("button2", StubServer.posts()[0]["button"])
        assertTrue(prefs.getBoolean("ADS_CONSENT_SET_KEY", false) && prefs.getBoolean("SHOW_NON_PERSONALIZE_ADS_KEY", false))
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)

        dialog = dialogAfter(R.id.tvContinue) { row.performClick() }
        // Continue must post button1, clear SHOW_NON_PERSONALIZE_ADS_KEY and switch the status to
        // PERSONALIZED.
        dialog.tap(R.id.tvContinue)
        await { StubServer.posts().size > 1 }
        assertEquals("button1", StubServer.posts()[1]["button"])
        assertFalse(prefs.getBoolean("SHOW_NON_PERSONALIZE_ADS_KEY", true))
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)

        // The consent server answers with an error status: no dialog, and the screens stay.
        serve("consent.json" to "{}")
        // The number of dialogs shown so far is recorded, so the check below can prove that
        // neither request added one.
        val shown = ShadowDialog.getShownDialogs().size
        row.performClick()
        // The rejected answer clears WidgetConfig.consent; it is refilled next, so the second
        // await can only pass once requestConsentInfo clears it again.
        await { WidgetConfig.consent == null }
        WidgetConfig.consent = Consent()
        home().requestConsentInfo(done)
        await { WidgetConfig.consent == null }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        // The default data is served again for the in-app part.
        serve(null)

        // With a paid ad_free purchase queued, the dialog's in-app choice must end with
        // REMOVE_ADS_KEY set.
        BillingClient.setTestPurchases(listOf(Purchase("ad_free", Purchase.PurchaseState.PURCHASED, false, "token")))
        dialogAfter(R.id.tvContinue) { row.performClick() }.tap(R.id.tvInApp)
        await { prefs.getBoolean("REMOVE_ADS_KEY", false) }
        assertTrue(prefs.getBoolean("REMOVE_ADS_KEY", false))
    }

    @Test
    fun eeaRequestShowsAFixedDialogWhoseChoiceIsPostedAndCompletes() {
        val dialog = dialogAfter(R.id.tvContinue) { home().requestConsentInfo(done) }
        // The dialog that requestConsentInfo shows cannot be cancelled; after Continue, both the
        // completed flag and a posted button1 must be seen.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.tap(R.id.tvContinue)
        await { StubServer.posts().isNotEmpty() }
        assertTrue(completed && StubServer.posts()[0]["button"] == "button1")
    }

    @Test
    fun consentDialogHidesCardsOfEmptyButtonsAndSplitsLearnMore() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Only button1 and learnMore are given; Policy#More#x is split on #, so the first part
        // becomes the title and the second the learn-more text.
        val consent = Consent().apply { data = Consent.Data().apply { account = Consent.Account().apply { button1 = "OK"; learnMore = "Policy#More#x" } } }
        val dialog = dialogAfter(R.id.tvContinue) { settings.showConsentDialog(true, done, consent) }
        // The cards for the non-personalized and in-app choices are hidden because their button
        // texts are not set.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cvNonPersonalize).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cvInApp).visibility)
        assertEquals("Policy", dialog.findViewById<TextView>(R.id.tvPrivacyTitle).text)
        assertEquals("More", dialog.findViewById<TextView>(R.id.tvLearnMore).text)
        dialog.tap(R.id.tvContinue)
        assertTrue(completed && !dialog.isShowing)
        // Without a #, the whole text becomes the title and the learn-more link keeps its string
        // resource.
        consent.data!!.account!!.learnMore = "Policy"
        val plain = dialogAfter(R.id.tvContinue) { settings.showConsentDialog(true, done, consent) }
        assertEquals("Policy", plain.findViewById<TextView>(R.id.tvPrivacyTitle).text)
        assertEquals(app.getString(R.string.learn_more), plain.findViewById<TextView>(R.id.tvLearnMore).text)
    }

    @Test
    fun newerStoreVersionBringsTheUpdateDialog() {
        lateinit var main: MainActivity
        val dialog = dialogAfter(R.id.tvUpdateNow) { main = home() }
        // The update dialog's version text must end with the store version served for this app,
        // 1.0.2.
        assertTrue(dialog.findViewById<TextView>(R.id.tvAppVersion).text.endsWith("1.0.2"))
        dialog.tap(R.id.tvUpdateNow)
        assertEquals("market://details?id=com.cyvelia.widgetphotoframe", shadowOf(app).nextStartedActivity.dataString)
        // Update now opens the market page for the app and finishes home.
        assertTrue(main.isFinishing)
    }

    @Test
    fun sameOrOlderVersionMissingEntriesAndNoConnectionReportNoUpdate() {
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        // entry builds one label and value pair: a div holding the label, followed by a span
        // holding the value.
        val entry = { label: String, value: String -> "<div><div>$label</div><span>$value</span></div>" }
        val dated = entry("updated", "Dec 1, 2026")
        val noSpans = "<div><div>updated</div></div><div><div>current version</div></div>"
        // Six pages: the same version, an older one, an empty body, entries without spans, a
        // version with no updated entry, and null, for which the server is stopped before the
        // check.
        val results = listOf(dated + entry("current version", "1.0.1"), dated + entry("current version", "1.0.0"), "", noSpans, entry("current version", "1.0.3"), null).map { page ->
            serve("store/${app.packageName}.html" to "<html><body>$page</body></html>")
            if (page == null) StubServer.stop()
            var result: String? = null
            VersionChecker(app).checkVersion(info, object : VersionCallback {
                override fun reportResult(packageInfo: PackageInfo, version: String?, lastUpdated: String?, isUpdateAvailable: Boolean) {
                    // lastUpdated becomes date when it starts with a digit, so the served date
                    // text never appears in the expected list.
                    result = "$version|${if (lastUpdated!!.first().isDigit()) "date" else lastUpdated}|$isUpdateAvailable"
                }
            })
            await { result != null }
            result
        }
        // The same and older versions report no update; an empty page and one without spans report
        // Unpublished; a missing updated entry reports StoreError; a stopped server reports
        // NetworkError.
        assertEquals(listOf("1.0.1|date|false", "1.0.0|date|false", "|Unpublished|false", "|Unpublished|false", "|StoreError|false", "|NetworkError|false"), results)
    }

    /**
     * The installed package gets a fixed lastUpdateTime, so the date fallback compares against a
     * known value.
     */
    private fun update(installed: String?, store: String, storeDate: String? = null) =
        VersionComparator.checkUpdate(app, PackageInfo().apply { versionName = installed; lastUpdateTime = 1718409600000 }, store, storeDate)

    @Test
    fun comparatorComparesSegmentsPadsAndFallsBackToDates() {
        // Segments compare as numbers: 1.9 against 1.10 compares 9 with 10, and the shorter 1.2 is
        // padded, so 1.2.1 counts as newer.
        assertTrue(update("1.0.1", "1.0.2") && update("1.9", "2.0") && update("1.9", "1.10") && update("1.2", "1.2.1") && update("1.9", "1.10.1"))
        assertFalse(update("1.2.0", "1.1.9") || update("1.10", "1.9") || update("1.2.1", "1.2") || update("1.1", "1.0.9"))
        // The first differing segment decides even when later segments are larger, so 2.0.0 beats
        // 1.10.0.
        assertFalse(update("2.0.0", "1.10.0") || update("1.10.1", "1.9"))
        // 1718409600000 is 15 June 2024; a store version without digits compares the dates.
        assertTrue(update("1.0", "Varies with device", "01 July 2024") && update(null, "1.0.2", "01 July 2024"))
        // A store date earlier than the install, or no store date at all, reports no update.
        assertFalse(update("1.0", "Varies with device", "01 May 2024") || update("1.0", "Varies with device", null))
    }
}
