/*
 * Runs the splash screen: it sets up billing and the installer flag, then waits for consent before
 * starting. It then loads an interstitial ad and runs a countdown, and whichever ends first leads
 * to checkPermissions. From there it either opens the next screen or requests extra permissions.
 * Permission results and returns from the settings screen also feed back into openNextScreen.
 * Three shared flags control this: navigated allows only one navigation, permissionRequested
 * allows only one permission request, and adFinished decides whether leaving the screen kills the
 * process.
 */
package com.cyvelia.widgetphotoframe.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Process
import app.callback.CompleteCallback
import ad.display.PermissionDialog
import ad.display.isConnectingToInternet
import ad.display.verifyInstallerId
import ad.display.openSettingScreen
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.android.synthetic.main.activity_splash.*
import kotlin.system.exitProcess

class SplashActivity : PurchaseConsentActivity(), CompleteCallback {

    /**
     * Ends the wait for the ad. It is nulled by cancelCountDown, so later cancels do nothing.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Holds a loaded ad until openNextScreen shows it. It stays null if loading failed or was
     * skipped.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * The timer, both ad callbacks and the permission results can all reach openNextScreen, so
     * this flag makes navigation happen only once.
     */
    private var navigated: Boolean = false

    /**
     * Countdown length in milliseconds, set by configureAdTimeout before the timer is built.
     */
    private var adTimeoutMillis: Int = 0

    /**
     * While false, back or onStop kills the process. It is set true after navigation or when the
     * settings screen is opened.
     */
    private var adFinished: Boolean = false
    private var permissionRequested: Boolean = false

    /**
     * Keeps a reference to the activity and calls checkPermissions when the countdown runs out.
     */
    private class SplashCountDownTimer(
        millis: Long,
        interval: Long,
        private val activity: SplashActivity
    ) : CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            // Only the finish event matters.
        }

        override fun onFinish() {
            activity.checkPermissions()
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Billing is connected when ads are removed, or when they are not removed but a purchase
        // is pending.
        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
            .not()
        ) {
            if (AppPref.getInstance().sharedPreferences
                    .getBoolean("IS_PURCHASE_PENDING", false)
            ) {
                connectBilling()
            }
        } else {
            connectBilling()
        }

        // Stored here and read again by loadInterstitialAd, configureAdTimeout and openNextScreen.
        AppPref.getInstance()
            .setValue("IS_FROM_PLAY_STORE", this@SplashActivity.verifyInstallerId())

        when {
            this@SplashActivity.isConnectingToInternet().not() -> {
                init()
            }
            else -> {
                // When online with no consent recorded and ads not removed, init is skipped here
                // and runs only through onComplete, the callback returned by getConsentListener.
                if (AppPref.getInstance().sharedPreferences
                        .getBoolean("ADS_CONSENT_SET_KEY", false)
                        .not() && AppPref.getInstance().sharedPreferences
                        .getBoolean("REMOVE_ADS_KEY", false).not()
                ) return
                init()
            }
        }
    }

    private fun init() {
        // If the layout has no version view, init does nothing at all.
        tvAppVersion?.let {
            showVersion()
            loadInterstitialAd()
            configureAdTimeout()
            // Example: ads on, online and installed from the Play Store gives a 15000 ms timer.
            // Its onFinish reaches checkPermissions unless an ad callback cancels it first.
            countDownTimer = SplashCountDownTimer(
                adTimeoutMillis.toLong(),
                1000,
                this@SplashActivity
            ).apply { start() }
        }
    }

    private fun exitApp() {
        moveTaskToBack(true)

        finish()
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_splash
    }

    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * With no extra permissions, or all of them already granted, this goes straight to
     * openNextScreen. Otherwise it requests them once, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if (!permissionRequested) {
            if (getExtraPermissions().isNotEmpty()) {
                if (PermissionDialog.hasPermissions(this@SplashActivity, getExtraPermissions())) {
                    openNextScreen()
                } else {
                    permissionRequested = true
                    PermissionDialog.dismissDialog()
                    requestExtraPermissions()
                }
            } else {
                openNextScreen()
            }
        }
    }

    override fun onComplete() {
        init()
    }

    private fun loadInterstitialAd() {
        // Without a Play Store install or recorded consent, no load starts. Nothing then cancels
        // the timer, so it runs to its end.
        if (AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
                .not()
        ) {
            return
        }

        if (AppPref.getInstance().sharedPreferences.getBoolean("ADS_CONSENT_SET_KEY", false)
                .not()
        ) return

        // When SHOW_NON_PERSONALIZE_ADS_KEY is true, the request carries npa=1 to the AdMob
        // adapter; otherwise a plain request is built.
        val extras = Bundle()
        extras.putString("npa", "1")
        val canShowPersonalizedAds =
            AppPref.getInstance().sharedPreferences.getBoolean("SHOW_NON_PERSONALIZE_ADS_KEY", false)
        InterstitialAd.load(
            this@SplashActivity,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            if (canShowPersonalizedAds) {
                AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                AdRequest.Builder()
                    .build()
            },
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    // On failure the countdown stops and the flow resumes after a fixed 3000 ms
                    // delay instead.
                    cancelCountDown()
                    Handler().postDelayed({
                        cancelCountDown()
                        checkPermissions()
                    }, 3000)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    interstitialAd = ad
                    // A loaded ad ends the wait at once.
                    cancelCountDown()
                    checkPermissions()
                }
            },
        )
    }

    private fun openNextScreen() {
        if (navigated) return
        navigated = true

        // Offline with isStatusChanged set goes to DemoActivity; every other case goes to
        // MainActivity through navigateToDifferentScreen.
        if (this.isConnectingToInternet().not() &&
            AppPref.getInstance().sharedPreferences
                .getBoolean("isStatusChanged", false)
        ) {
            startActivity(
                Intent(
                    this@SplashActivity,
                    DemoActivity::class.java
                )
            )
            finish()
        } else {
            navigateToDifferentScreen(Intent(this, MainActivity::class.java))
        }

        // The ad is shown after the next screen is started, and only for Play Store installs that
        // have a loaded ad.
        if (AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            interstitialAd?.show(this@SplashActivity)
        }

        // Set before finish so that the onStop caused by finishing does not kill the process.
        adFinished = true
        finish()
    }

    private fun configureAdTimeout() {
        // The later checks override this value. Example: ads not removed gives 15000, but being
        // offline or installed from elsewhere cuts it to 3000.
        adTimeoutMillis = if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        ) {
            3000
        } else {
            15000
        }

        if (this@SplashActivity.isConnectingToInternet().not()) {
            adTimeoutMillis = 3000
        }
        if (AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
                .not()
        ) {
            adTimeoutMillis = 3000
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Before navigation, back ends the whole process.
        if (!adFinished) {
            exitApp()
        }
        super.onBackPressed()
    }

    override fun onStop() {
        // Leaving the splash, for example to the home screen, before navigation also ends the
        // process.
        if (!adFinished) {
            exitApp()
        }
        super.onStop()
    }

    override fun getConsentListener(): CompleteCallback? {
        return this
    }

    private fun proceedToNext() {
        openNextScreen()
    }

    /** Show app version on splash screen.  */
    private fun showVersion() {
        val versionName = "1.0.1"
        tvAppVersion?.text = getString(R.string.version) + versionName
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts granted entries for this screen's request code. Example: two permissions with one
        // granted gives 1 against 2, so the rationale dialog is shown.
        if (requestCode == getRequestCode()) {
            val permissionResults = ArrayList<String>()
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionResults.add(permissions[i])
                }
            }


            if (permissionResults.size == grantResults.size) {
                // An empty result neither proceeds nor shows the rationale.
                if (grantResults.isNotEmpty()) {
                    proceedToNext()
                }
            } else {
                showPermissionRationale(
                    requestCode,
                    getString(R.string.contact_permission_msg),
                    getString(R.string.allow_read_phone_state_permission_text_2)
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Runs on return from the settings screen opened with this request code, and rechecks
            // the permissions.
            getRequestCode() -> {
                if (PermissionDialog.hasPermissions(this@SplashActivity, getExtraPermissions())) {
                    proceedToNext()
                } else {
                    showPermissionRationale(
                        requestCode,
                        getString(R.string.contact_permission_msg),
                        getString(R.string.allow_read_phone_state_permission_text_2)
                    )
                }
            }
            else -> {}
        }
    }

    private fun showPermissionRationale(requestCode: Int, message: String, description: String) {
        PermissionDialog.dismissDialog()
        PermissionDialog.showDialog(
            this@SplashActivity,
            message,
            description,
            {
                // If no rationale should be shown, the settings screen opens and adFinished is set
                // so that leaving for it does not kill the process; otherwise the permissions are
                // requested again.
                if (PermissionDialog.shouldShowRationale(this@SplashActivity, getExtraPermissions()).not()) {
                    this@SplashActivity.openSettingScreen(requestCode)
                    adFinished = true
                } else {
                    PermissionDialog.requestPermissions(
                        this@SplashActivity, getExtraPermissions(),
                        requestCode
                    )
                }
            },
        ) {
            // The other dialog action continues to the next screen without the permissions.
            proceedToNext()
        }
    }
}
