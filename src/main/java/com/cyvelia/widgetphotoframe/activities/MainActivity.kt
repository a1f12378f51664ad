/*
 * Runs the app's home screen: toolbar buttons open the app's other screens or dialogs, and startup
 * schedules a notification job, checks the store version, requests server ads and checks for a
 * pending purchase. The launchingActivity flag is shared state: each path that opens one of the
 * app's own screens sets it first, onResume clears it, and onStop reads it to decide whether to
 * close the whole task. Ad consent results come back through onComplete, and the server ad reply
 * comes back through adLoad, which may redirect to DemoActivity.
 */
package com.cyvelia.widgetphotoframe.activities

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.callback.CompleteCallback
import ad.display.AdManager
import ad.display.getMinutesUntilWindow
import ad.display.isConnectingToInternet
import ad.display.rateApp
import ad.display.showAppUpdateDialog
import ad.display.showBuyAdFreeDialog
import ad.display.showNoConnectionDialog
import ad.logging.Logger
import app.version.VersionCallback
import app.version.VersionChecker
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.datalayers.serverad.OnAdLoaded
import com.cyvelia.widgetphotoframe.notification.workmanager.NotificationWorkStart
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import kotlinx.android.synthetic.main.activity_main.*
import java.util.concurrent.TimeUnit

class MainActivity : PurchaseConsentActivity(), CompleteCallback, OnAdLoaded,
    View.OnClickListener {

    /**
     * True while this screen is handing off to another of the app's screens, so onStop keeps the
     * task alive.
     */
    private var launchingActivity = false
    /**
     * Set when the launching intent carries the comeFromDemo extra, even with no value; it stops
     * adLoad from sending the user back to DemoActivity.
     */
    private var fromDemo = false

    override fun getLayoutResId(): Int? {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        // This must be read before initAds, because the adLoad callback started there depends on
        // it.
        fromDemo = intent.hasExtra("comeFromDemo")
        setClickListeners()
        setUpToolbar()
        scheduleNotificationWork()
        checkPlayStoreVersion()
        initAds()
        checkPendingPurchase()
    }

    private fun checkPlayStoreVersion() {
        val versionChecker = VersionChecker(this)
        val packageInfo = try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

        // The callback only logs the reported values and, when an update is available, shows the
        // update dialog.
        versionChecker.checkVersion(
            packageInfo!!,
            object : VersionCallback {
                override fun reportResult(
                    packageInfo: PackageInfo,
                    playStoreVersion: String?,
                    releasedDate: String?,
                    isUpdateAvailable: Boolean
                ) {
                    Logger.log("playStoreVersion", playStoreVersion.toString())
                    Logger.log("playStoreDate", releasedDate.toString())
                    Logger.log("isUpdateAvailable", isUpdateAvailable.toString())
                    // The update dialog appears only when an update is available. Its button calls
                    // rateApp and then closes this screen.
                    if (isUpdateAvailable) {
                        showAppUpdateDialog(
                            this@MainActivity,
                            playStoreVersion.orEmpty(),
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    this@MainActivity.rateApp()
                                    finish()
                                }
                            })
                    }
                }
            })
    }

    /**
     * The bannerHas argument is not read. The redirect happens only when this screen was not
     * opened from the demo and the stored isStatusChanged flag is true.
     */
    override fun adLoad(bannerHas: Boolean) {
        if (!fromDemo && AppPref.getInstance().sharedPreferences.getBoolean(
                "isStatusChanged",
                false
            )
        ) {
            // This is set before finishing so that onStop does not call finishAffinity and close
            // the DemoActivity just started.
            launchingActivity = true
            startActivity(Intent(this, DemoActivity::class.java))
            finish()
        }
    }

    private fun initAds() {
        requestAdStatus()
    }

    private fun openSettings() {
        launchingActivity = true
        navigateToDifferentScreen(Intent(this, SettingActivity::class.java))
    }

    private fun setClickListeners() {
        llInfo?.setOnClickListener(this)
        ivRateHome?.setOnClickListener(this)
        llSetting?.setOnClickListener(this)
        ivInApp?.setOnClickListener(this)
        llWidgetList?.setOnClickListener(this)
        ivTutorial?.setOnClickListener(this)
    }

    private fun showAdFreeDialog() {
        // When offline, the no-connection dialog is shown instead of the purchase dialog, so
        // querySkuDetails is only reachable while connected.
        if (this.isConnectingToInternet().not()) {
            showNoConnectionDialog(this)
        } else {
            showDialogBuyAdFree(this, View.OnClickListener {
                querySkuDetails()
            })
        }
    }

    private fun showRateDialog() {
        showRateAppDialog(this, View.OnClickListener { this.rateApp() })
    }

    private fun requestAdStatus() {
        loadServerAds(this)
    }

    /**
     * This is called from init and again from onComplete, so a stored pending purchase can show
     * the dialog twice.
     */
    private fun checkPendingPurchase() {
        if (AppPref.getInstance().sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
        ) {
            showBuyAdFreeDialog(this)
        }
    }

    private fun scheduleNotificationWork() {
        // The value is used as a delay in minutes; for example, 90 means the worker runs no sooner
        // than 90 minutes from now.
        val time = getMinutesUntilWindow()
        val notificationWork: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(NotificationWorkStart::class.java)
                .setInitialDelay(time, TimeUnit.MINUTES)
                .build()
        // A unique name with KEEP leaves a request that is still pending, so onCreate adds no second one.
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(NotificationWorkStart::class.java.name, ExistingWorkPolicy.KEEP, notificationWork)
    }

    /**
     * Back does not simply finish this screen: it opens ExitActivity, and the flag keeps onStop
     * from closing the task.
     */
    override fun onBackPressed() {
        launchingActivity = true
        navigateToDifferentScreen(Intent(this, ExitActivity::class.java))
    }

    /**
     * The rate and in-app buttons only open dialogs and leave the flag unset; the three
     * screen-opening buttons set it before starting their activity.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llInfo -> {
                launchingActivity = true
                startActivity(Intent(this, WidgetStepsActivity::class.java))
            }
            R.id.ivRateHome -> showRateDialog()
            R.id.llWidgetList -> {
                launchingActivity = true
                startActivity(Intent(this, CollectionActivity::class.java))
            }
            R.id.llSetting -> openSettings()
            R.id.ivInApp -> showAdFreeDialog()
            R.id.ivTutorial -> {
                launchingActivity = true
                startActivity(Intent(this, TutorialActivity::class.java))
            }
        }
    }

    /**
     * This runs when the consent flow finishes. It repeats the banner and remove-ads handling from
     * onResume but does not check IS_FROM_PLAY_STORE.
     */
    override fun onComplete() {
        if (AppPref.getInstance().sharedPreferences.getBoolean("ADS_CONSENT_SET_KEY", false)
        ) {
            AdManager.loadBanner(this, rlAds)
        } else {
            // Without stored ad consent, the ad container is hidden instead of loading a banner.
            rlAds?.visibility = View.GONE
        }
        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            ivInApp?.visibility = View.GONE
        }
        checkPendingPurchase()
    }

    private fun setUpToolbar() {
        ivTutorial?.visibility = View.VISIBLE
        ivInApp?.visibility = View.VISIBLE
        tvToolbarTitle?.text = getString(R.string.app_name)
        ivEnd?.visibility = View.GONE
        ivRateHome?.visibility = View.VISIBLE
    }

    /**
     * The flag is cleared on every return to this screen, so a later stop that does not go through
     * a navigation path closes the task again.
     */
    override fun onResume() {
        launchingActivity = false
        if (AppPref.getInstance().sharedPreferences.getBoolean(
                "ADS_CONSENT_SET_KEY",
                false
            )
        ) {
            AdManager.loadBanner(this, rlAds)
        } else {
            rlAds?.visibility = View.GONE
        }
        // Two separate checks hide the in-app button: either ads are already removed or
        // IS_FROM_PLAY_STORE is false. It is shown only when neither is true.
        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            ivInApp?.visibility = View.GONE
        }
        if (!AppPref.getInstance().sharedPreferences.getBoolean(
                "IS_FROM_PLAY_STORE",
                false
            )
        ) {
            ivInApp?.visibility = View.GONE
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the app without opening one of its own screens closes the whole task
        if (!launchingActivity) {
            finishAffinity()
        }
    }

    /**
     * This returns the activity itself, so consent results arrive in onComplete above.
     */
    override fun getConsentListener(): CompleteCallback {
        return this
    }
}
