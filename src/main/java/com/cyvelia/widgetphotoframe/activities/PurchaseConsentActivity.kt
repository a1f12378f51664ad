/*
 * Runs the ad-consent and "ad_free" purchase flow shared by the app's screens, and keeps a count
 * of visible screens to mark the app as in the background. On each connectivity or Wi-Fi broadcast
 * received while started, it does nothing if ads are already removed or consent is already stored.
 * Otherwise it connects Play Billing and checks owned purchases. If the product is owned, ads are
 * removed; if not, consent is resolved through the consent SDK and, for EEA users with unknown
 * status, through a server-fetched dialog. All outcomes are written as flags in AppPref and
 * reported through the subclass's CompleteCallback. A companion list of started screen names and a
 * one-second delayed check decide whether the app has gone to the background.
 */
package com.cyvelia.widgetphotoframe.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import app.callback.CompleteCallback
import app.callback.ConsentListener
import app.callback.FinishListener
import ad.display.AdManager
import ad.display.FileStore
import ad.display.PermissionDialog
import ad.display.WidgetConfig
import ad.display.createDirectories
import ad.display.isConnectingToInternet
import ad.logging.Logger
import com.common.module.model.AdDataResponse
import com.common.module.model.Consent
import com.common.module.model.ConsentResponse
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.application.BaseApplication
import com.cyvelia.widgetphotoframe.datalayers.retrofit.ApiInterface
import com.cyvelia.widgetphotoframe.datalayers.retrofit.RetrofitProvider
import com.cyvelia.widgetphotoframe.datalayers.serverad.OnAdLoaded
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class PurchaseConsentActivity : AppCompatActivity(), PurchasesUpdatedListener, ConsentListener {

    /**
     * Starts empty; requestExtraPermissions passes exactly this array, with requestCode, to the
     * system permission request.
     */
    private var extraPermissions = arrayOf<String>()
    /**
     * Always the same object, so removeCallbacks in registerActive and unregisterActive cancels
     * the very run that was posted before.
     */
    private val activeCheckTask = ActiveCheckTask
    /**
     * True only while a loadPrivacyConsent request is in flight; both of its callbacks reset it,
     * and subclasses read it through getConsentFlowStarted.
     */
    private var consentFlowStarted = false
    /**
     * Stops handleConsentStatus from starting a second server fetch for UNKNOWN status. It is set
     * when a fetch starts and stays true while the dialog is shown. It is cleared on request
     * failure, on an empty body, or when the dialog is dismissed.
     */
    private var consentFetchPending = false

    private val requestCode = 1210
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Runs only after processPurchases asks to acknowledge an unacknowledged "ad_free" purchase.
     * If the result is not OK, no flag changes and no completion is sent.
     */
    private val acknowledgeListener = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Ads are marked removed and the pending flag cleared. The receiver checks
            // REMOVE_ADS_KEY first, so the false consent flag does not restart the consent chain.
            AppPref.instance.setValue("EEA_USER", false)
            AppPref.instance.setValue("ADS_CONSENT_SET_KEY", false)
            AppPref.instance.setValue("REMOVE_ADS_KEY", true)
            AppPref.instance.setValue("IS_PURCHASE_PENDING", false)
            // Has to follow the REMOVE_ADS_KEY write, since clearAdsAndToken reads that flag to
            // decide whether to delete the messaging token.
            clearAdsAndToken()
            getConsentListener()?.onComplete()
        }
    }

    /**
     * Built lazily by the receiver, connectBilling or querySkuDetails, each with this activity as
     * purchase listener and pending purchases enabled; the isInitialized checks keep a single
     * instance per activity.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Both actions are sticky broadcasts, so this usually runs right after registration in
     * onStart, not only on later network changes.
     */
    private var connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isRemoveAds = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
            if (isRemoveAds) return
            val status = AppPref.instance.sharedPreferences.getBoolean(
                "ADS_CONSENT_SET_KEY",
                false
            )
            // Once any path stores consent, later broadcasts stop here and billing is not
            // contacted again.
            if (status)
                return
            if (!this@PurchaseConsentActivity::billingClient.isInitialized) {
                billingClient = BillingClient.newBuilder(this@PurchaseConsentActivity)
                    .setListener(this@PurchaseConsentActivity)
                    .enablePendingPurchases().build()
            }
            // A client that is already connected gets no new query from the receiver; the chain
            // starts only from a fresh connection.
            if (!billingClient.isReady) {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        // A failed setup ends the chain silently: no flag is written and
                        // getConsentListener is not called.
                        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                        queryOwnedPurchases()
                    }

                    // Nothing is retried here; the next broadcast sees isReady false and
                    // reconnects.
                    override fun onBillingServiceDisconnected() {
                    }
                })
            }

        }
    }

    /**
     * A null result makes onCreate skip both setContentView and the storage directory setup.
     */
    protected abstract fun getLayoutResId(): Int?

    protected abstract fun getConsentListener(): CompleteCallback?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early return also skips directory creation, not just the layout.
        if (this.getLayoutResId() == null)
            return
        this.getLayoutResId()?.let { setContentView(it) }
        // Directories are only created when both storage permissions are already granted; nothing
        // is requested here.
        val isStoragePermissionsGranted = PermissionDialog.hasPermissions(this, storagePermissions)
        if (isStoragePermissionsGranted)
            createDirectories()
    }

    override fun onStart() {
        super.onStart()
        // The receiver and the active-screen entry are added here and removed in onStop, so each
        // start and stop pair stays balanced.
        registerConnectivityReceiver()
        registerActive()
    }

    override fun onStop() {
        super.onStop()
        // Must stay paired with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver)
        unregisterActive()
    }

    /**
     * Clearing the guard lets a later UNKNOWN consent status fetch and show the dialog again.
     */
    override fun onConsentDialogDismissed() {
        consentFetchPending = false
    }

    /**
     * The server receives "button2" for this choice. The stored flags match those written by
     * handleConsentStatus for a NON_PERSONALIZED status.
     */
    override fun onNonPersonalizedSelected(complete: CompleteCallback) {
        postConsentSelection("button2")
        val consent = ConsentInformation.getInstance(baseContext)
        consent.consentStatus = ConsentStatus.NON_PERSONALIZED
        AppPref.instance.setValue("ADS_CONSENT_SET_KEY", true)
        AppPref.instance.setValue("SHOW_NON_PERSONALIZE_ADS_KEY", true)
        complete.onComplete()
    }

    /**
     * Resets the non-personalized flag that an earlier choice or status may have set; the server
     * receives "button1".
     */
    override fun onPersonalizedSelected(complete: CompleteCallback) {
        val consent = ConsentInformation.getInstance(baseContext)
        consent.consentStatus = ConsentStatus.PERSONALIZED
        AppPref.instance.setValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)
        postConsentSelection("button1")
        AppPref.instance.setValue("ADS_CONSENT_SET_KEY", true)
        complete.onComplete()
    }

    /**
     * The purchase result arrives later in onPurchasesUpdated, not through the dialog's callback.
     */
    override fun onAdFreeSelected() {
        querySkuDetails()
    }

    /**
     * Opens the privacy policy URL from the fetched consent data in any app that can view it; both
     * data and account must be non-null.
     */
    override fun onLearnMore(consent: Consent) {
        val url = consent.data!!.account!!.urlPp
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * OK with a list processes it, ITEM_ALREADY_OWNED reprocesses the cached purchases, and
     * anything else completes. For example, OK with a null list or a user cancel reaches the final
     * branch, while ITEM_ALREADY_OWNED with a null list does nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            val queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            val alreadyPurchases = queryAlreadyPurchasesResult.purchasesList
            if (alreadyPurchases != null) {
                processPurchases(alreadyPurchases)
            }
        } else {
            getConsentListener()?.onComplete()
        }
    }

    /**
     * Unlike the receiver, this always calls startConnection and, once connected, processes owned
     * purchases without going on to the consent step.
     */
    fun connectBilling() {
        if (!::billingClient.isInitialized) {
            billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases().build()
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    return
                }
                val queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val purchases = queryPurchases.purchasesList
                purchases?.let { processPurchases(it) }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Only "ad_free" entries count. An unacknowledged purchase is acknowledged, and its flags are
     * set in acknowledgeListener; an acknowledged one sets them at once. For example, a list with
     * another product and an "ad_free" PENDING entry skips the first and only sets
     * IS_PURCHASE_PENDING, with no completion.
     */
    fun processPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if ("ad_free" != purchase.sku) continue
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
                    } else {
                        AppPref.instance.setValue("EEA_USER", false)
                        AppPref.instance.setValue("ADS_CONSENT_SET_KEY", false)
                        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
                        clearAdsAndToken()
                        getConsentListener()?.onComplete()
                    }
                }
                Purchase.PurchaseState.PENDING -> {
                    AppPref.instance.setValue("IS_PURCHASE_PENDING", true)
                }
                // Stores consent as handled and ad removal as off.
                Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                    AppPref.instance.setValue("ADS_CONSENT_SET_KEY", true)
                    AppPref.instance.setValue("REMOVE_ADS_KEY", false)
                    AppPref.instance.setValue("IS_PURCHASE_PENDING", false)
                }
            }
        }
    }

    /**
     * Uses the cached purchase query. The first "ad_free" entry in PURCHASED state ends the flow
     * before consent, whether or not it is acknowledged. A client that is not ready completes at
     * once.
     */
    private fun queryOwnedPurchases() {
        if (billingClient.isReady) {
            val ownedSubsResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            val ownedSkus = ownedSubsResult.purchasesList!!
            // Nothing owned (or only a pending purchase): the consent step below goes on and completes.
            if (ownedSkus.isNotEmpty()) {
                for (purchase in ownedSkus) {
                    if ("ad_free" == purchase.sku && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        AppPref.instance.setValue("ADS_CONSENT_SET_KEY", false)
                        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
                        clearAdsAndToken()
                        getConsentListener()?.onComplete()
                        return
                    }
                }
            }
            requestConsentIfFromPlayStore()
        } else {
            getConsentListener()?.onComplete()
        }
    }

    /**
     * Without the IS_FROM_PLAY_STORE flag the user is treated as non-EEA. With it, the consent SDK
     * decides by request location.
     */
    private fun requestConsentIfFromPlayStore() {
        val isFromAppStore = AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
        if (isFromAppStore) {
            ConsentInformation.getInstance(this)
                .requestConsentInfoUpdate(arrayOf("pub-0000000000000000"), object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                        val consentInformation = ConsentInformation.getInstance(baseContext)
                        if (consentInformation.isRequestLocationInEeaOrUnknown) {
                            handleConsentStatus(consentStatus)
                        } else {
                            markNonEeaUser()
                        }
                    }

                    // A failed update completes the flow without storing any consent flag, so the
                    // next broadcast tries again.
                    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                        getConsentListener()?.onComplete()
                    }
                })
        } else {
            markNonEeaUser()
        }
    }

    /**
     * EEA_USER is written first for every status. Known statuses are copied into the SDK and flags
     * and then completed. UNKNOWN instead starts the server fetch and dialog, and it does not
     * complete here; completion comes from the user's choice in the dialog.
     */
    private fun handleConsentStatus(consentStatus: ConsentStatus) {
        AppPref.instance.setValue("EEA_USER", true)
        when (consentStatus) {
            ConsentStatus.PERSONALIZED -> {
                val consentInformation = ConsentInformation.getInstance(baseContext)
                consentInformation.consentStatus = ConsentStatus.PERSONALIZED
                AppPref.instance.setValue("ADS_CONSENT_SET_KEY", true)
                getConsentListener()?.onComplete()
            }
            ConsentStatus.NON_PERSONALIZED -> {
                val consentInformation = ConsentInformation.getInstance(baseContext)
                consentInformation.consentStatus = ConsentStatus.NON_PERSONALIZED
                AppPref.instance.setValue("ADS_CONSENT_SET_KEY", true)
                AppPref.instance.setValue("SHOW_NON_PERSONALIZE_ADS_KEY", true)
                getConsentListener()?.onComplete()
            }
            ConsentStatus.UNKNOWN -> {
                if (!consentFetchPending)
                    requestConsentInfo(getConsentListener())
            }
            else -> {
            }
        }
    }

    /**
     * The Firebase Messaging token is deleted only once ad removal is stored; every caller sets
     * REMOVE_ADS_KEY to true before calling.
     */
    private fun clearAdsAndToken() {
        val isRemoveAds = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (isRemoveAds) {
            FirebaseMessaging.getInstance().deleteToken()
        }
    }

    /**
     * Consent is stored as handled without showing a dialog, so later broadcasts stop at the
     * receiver's consent check.
     */
    private fun markNonEeaUser() {
        AppPref.instance.setValue("EEA_USER", false)
        AppPref.instance.setValue("ADS_CONSENT_SET_KEY", true)
        getConsentListener()?.onComplete()
    }

    /**
     * A client that is not ready connects first, and on a successful setup this method runs again
     * with a ready client; a failed setup ends silently. It asks only for "ad_free" and launches
     * the purchase flow for each matching entry returned.
     */
    fun querySkuDetails() {
        if (!::billingClient.isInitialized) {
            billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases().build()
        }
        if (billingClient.isReady) {
            val skuList = ArrayList<String>()
            skuList.add("ad_free")
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            billingClient.querySkuDetailsAsync(
                params.build()
            ) { billingResult, skuDetailsList ->
                if (skuDetailsList != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (skuDetails in skuDetailsList) {
                        if ("ad_free" == skuDetails.sku) {
                            launchBillingFlow(skuDetails)
                        }
                    }
                }
            }
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                        return
                    querySkuDetails()
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * The purchase result returns through onPurchasesUpdated, since this activity is the client's
     * listener.
     */
    private fun launchBillingFlow(skuDetails: SkuDetails) {
        val purchaseParams =
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient.launchBillingFlow(this, purchaseParams)
    }

    /**
     * Without a view, or before Lollipop, it starts the screen with an optional slide transition,
     * an optional interstitial and an optional finish. With a view it runs a shared-element
     * transition, where needAnimation and needIntersAd are not used. Any exception, such as no
     * activity for the intent, is printed and the current screen stays.
     */
    fun navigateToDifferentScreen(
        nextScreenIntent: Intent,
        fromView: View? = null,
        sharedElementName: String = "",
        needAnimation: Boolean = true,
        needFinish: Boolean = false,
        needIntersAd: Boolean = false,
        enterAnim: Int = R.anim.enter_from_right,
        exitAnim: Int = R.anim.exit_to_left
    ) {
        try {
            if (fromView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                startActivity(nextScreenIntent)
                if (needAnimation) {
                    // Must follow startActivity to apply to that transition; the defaults enter
                    // from the right and exit to the left.
                    overridePendingTransition(enterAnim, exitAnim)
                }
                if (needIntersAd) {
                    AdManager.displayInterstitial(this)
                }
                if (needFinish) {
                    finish()
                }
            } else {
                val options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this,
                        fromView,
                        sharedElementName
                    )
                startActivity(nextScreenIntent, options.toBundle())
                if (needFinish)
                    finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Listens for both network connectivity changes and Wi-Fi state changes; each one triggers the
     * receiver's check.
     */
    private fun registerConnectivityReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        registerReceiver(connectivityReceiver, intentFilter)
    }


    /**
     * Both callbacks are empty, so the consent post is fire-and-forget and its result and errors
     * are dropped.
     */
    class ConsentPostCallback : Callback<ConsentResponse> {
        override fun onResponse(call: Call<ConsentResponse>, response: Response<ConsentResponse>) {

        }

        override fun onFailure(call: Call<ConsentResponse>, t: Throwable) {

        }

    }

    /**
     * The request carries the chosen button id, this app's package and a fixed account name, under
     * keys taken from WidgetConfig.
     */
    private fun postConsentSelection(buttonId: String) {
        val map = HashMap<String, Any>()
        map[WidgetConfig.buttonKey] = buttonId
        map[WidgetConfig.packageKey] = packageName
        map[WidgetConfig.accountKey] = "SampleStudio"
        RetrofitProvider.createConsentService(ApiInterface::class.java).postSelection(map).enqueue(ConsentPostCallback())
    }

    /**
     * Nothing is shown unless showToast is true, so showToast("hi") alone shows nothing.
     * toastTimeout is passed as the duration, and the default 1 equals Toast.LENGTH_LONG.
     */
    fun showToast(message: String, showToast: Boolean = false, toastTimeout: Int = 1, gravity: Int = Gravity.CENTER) {
        if (showToast) {
            val toast = Toast.makeText(
                this,
                message,
                toastTimeout
            )
            toast.setGravity(gravity, 0, 0)
            toast.show()
        }
    }

    /**
     * When offline the listener is never called. Success needs a body with data, isError false and
     * category ads in the first entry. Any other case reports false, including an empty data list,
     * where adList[0] throws and the catch handles it.
     */
    fun loadServerAds(listener : OnAdLoaded?) {
        if (this.isConnectingToInternet()) {
            RetrofitProvider.createAdService(ApiInterface::class.java).getServerAdsUsingAppKey("YOUR_AD_APP_KEY").enqueue(object : Callback<AdDataResponse> {
                override fun onResponse(call: Call<AdDataResponse>, response: Response<AdDataResponse>) {
                    val body = response.body()
                    if (body != null) {
                        try {
                            val adList = body.data
                            if (adList != null && !body.isError!!) {
                                val ad = adList[0]
                                val adsOfThisCategory = ad.adsOfThisCategory
                                // Written before the category check, so the status flag updates
                                // even when the response carries no ads for this category.
                                AppPref.instance.setValue("isStatusChanged", body.changeStatus != null)
                                if (adsOfThisCategory != null) {
                                    // Deleting first leaves the file holding only the latest full
                                    // response as JSON.
                                    FileStore.deleteDataFile(baseContext)
                                    val str = GsonBuilder().create().toJson(body)
                                    FileStore.writeDataFile(baseContext, str)
                                    if (listener != null) {
                                        listener.adLoad(true)
                                        return
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    listener?.adLoad(false)
                }

                override fun onFailure(call: Call<AdDataResponse>, t: Throwable) {
                    listener?.adLoad(false)
                    Logger.log("error", "" + t.message)
                }
            })
        }

    }

    /**
     * The guard is raised before the request, so any UNKNOWN status that arrives meanwhile does
     * not start a second fetch. WidgetConfig.consent is overwritten with the body, or with null on
     * an error status, and a body opens the dialog without force.
     */
    fun requestConsentInfo(listener : CompleteCallback?){
        consentFetchPending = true
        val params = HashMap<String,Any>()
        params["appName"]= getString(R.string.app_name)
        params["accountName"] = "SampleStudio"
        val api = RetrofitProvider.createConsentService(ApiInterface::class.java).getConsent(params)
        api.enqueue(object : Callback<Consent>{

            override fun onResponse(call: Call<Consent>, response: Response<Consent>) {
                WidgetConfig.consent = response.body()
                // An error status has no body, which ends the fetch the same way as a failure.
                response.body()?.let { showConsentDialog(false, listener, it) } ?: setConsentFetchPending(false)
            }

            override fun onFailure(call: Call<Consent>, t: Throwable) {
                setConsentFetchPending(false)
            }
        })
    }

    /**
     * Runs the same consent request, but only stores the result. onFinished runs only for a
     * non-null body, and consentFlowStarted is cleared whatever the outcome.
     */
    fun loadPrivacyConsent(privacy : FinishListener){
        val params = HashMap<String,Any>()
        params["appName"]= getString(R.string.app_name)
        params["accountName"] = "SampleStudio"
        val api = RetrofitProvider.createConsentService(ApiInterface::class.java).getConsent(params)
        consentFlowStarted = true
        api.enqueue(object :Callback<Consent>{
            override fun onResponse(call: Call<Consent>, response: Response<Consent>) {
                WidgetConfig.consent = response.body()
                if (WidgetConfig.consent != null) privacy.onFinished()
                consentFlowStarted = false
            }

            override fun onFailure(call: Call<Consent>, t: Throwable) {
                consentFlowStarted = false
            }
        })
    }

    /**
     * Lets callers outside this class reset the fetch guard.
     */
    fun setConsentFetchPending(status : Boolean){
        consentFetchPending = status
    }

    fun setConsentFlowStarted(status : Boolean){
        consentFlowStarted = status
    }

    fun getConsentFlowStarted() = consentFlowStarted

    /**
     * Requests extraPermissions under requestCode; the result returns to the activity's
     * permission-result callback.
     */
    fun requestExtraPermissions() {
        ActivityCompat.requestPermissions(this, extraPermissions, requestCode)
    }

    /**
     * Passes this activity both as the context and as the ConsentListener, so the dialog's buttons
     * call the overrides above.
     */
    fun showConsentDialog(force : Boolean, listener: CompleteCallback? , consent : Consent){
        ad.display.showConsentDialog(this , force , listener,  consent, this)
    }


    // Marks the application as backgrounded once none of its activities is started
    private object ActiveCheckTask : Runnable {
        /**
         * Runs one second after the last start or stop. For example, when screen A stops and
         * screen B starts within that second, the second post cancels the first, and the single
         * run finds B listed, so the app stays marked foreground.
         */
        override fun run() {
            if (getActiveActivities().size == 0)
                BaseApplication.isInBackground = true
            else if (BaseApplication.isInBackground)    //it was in background
                BaseApplication.isInBackground = false
        }
    }

    fun getExtraPermissions() = extraPermissions

    fun getRequestCode() = requestCode

    fun getStoragePermissions() = storagePermissions


    companion object {
        /**
         * Shared by every subclass instance and keyed by class name. Two started instances of one
         * class add two entries, and each stop removes one.
         */
        private val activeActivities = ArrayList<String>()
        private val handler = Handler()

        fun getActiveActivities() : ArrayList<String> {
            return activeActivities
        }
    }

    /**
     * Removing before reposting means only one pending check exists, timed from this latest
     * transition.
     */
    private fun unregisterActive() {
        activeActivities.remove(javaClass.name)
        handler.removeCallbacks(activeCheckTask)
        handler.postDelayed(activeCheckTask, 1000)
    }

    /**
     * Cancelling the pending check first keeps a quick stop-then-start from marking the app as in
     * the background in between.
     */
    private fun registerActive() {
        activeActivities.add(javaClass.name)
        handler.removeCallbacks(activeCheckTask)
        handler.postDelayed(activeCheckTask, 1000)
    }

}
