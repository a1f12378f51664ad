package com.module.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.model.AdDataResponse
import com.common.module.model.AdsOfThisCategory
import com.common.module.storage.AppPref
import com.common.module.utils.loadImageFromPath
import ad.display.FileStore
import com.common.module.utils.showNavigateToPlaystoreDialog
import com.google.gson.Gson
import com.module.R
import java.util.Random

/**
 * Exit screen where Yes ends the app's task stack and No or back closes only this screen. On each
 * resume, unless the REMOVE_ADS_KEY flag is set, it reads the stored ad JSON and fills up to four
 * ad tiles, each with a different random ad.
 */
class ExitActivity : AppCompatActivity() {
    private var adDataResponse: AdDataResponse? = null
    /**
     * Holds the ads of the first category from the stored response. It stays an empty list when
     * nothing has been read, which the click handlers check before indexing.
     */
    private var lstAdsThisCategory: List<AdsOfThisCategory> = ArrayList()
    /**
     * Tile N opens the ad at positionForAdsN, so each index keeps pointing at whatever displayAds
     * last showed in that tile; all four start at 0.
     */
    private var positionForAds1: Int = 0
    private var positionForAds2: Int = 0
    private var positionForAds3: Int = 0
    private var positionForAds4: Int = 0


    /**
     * Fills tiles 1 and 2 only when there are at least two ads, and tiles 3 and 4 only when there
     * are at least four. Every call picks fresh positions.
     */
    private fun displayAds() {

        findViewById<RelativeLayout>(R.id.rlAdLayout)?.visibility = View.VISIBLE

        if (lstAdsThisCategory.size >= 2) {
            positionForAds1 = getRandom()
            loadImageFromPath(findViewById(R.id.ivAds1),
                lstAdsThisCategory[positionForAds1].appLogo, lstAdsThisCategory[positionForAds1].appName, findViewById(R.id.tvAds1),
                this
            )
            // Redraws until it differs from the first pick. With two ads each try succeeds half
            // the time, and the loop ends because two distinct indices exist.
            positionForAds2 = getRandom()
            while (positionForAds1 == positionForAds2) {
                positionForAds2 = getRandom()
            }
            loadImageFromPath(
                findViewById(R.id.ivAds2),
                lstAdsThisCategory[positionForAds2].appLogo, lstAdsThisCategory[positionForAds2].appName,
                findViewById(R.id.tvAds2), this
            )

        }
        if (lstAdsThisCategory.size > 3) {
            positionForAds3 = getRandom()
            // Needs a third distinct index, which this branch guarantees by requiring at least
            // four ads. For example, with 4 ads each retry succeeds with chance 2/4.
            while (positionForAds1 == positionForAds3 || positionForAds2 == positionForAds3) {
                positionForAds3 = getRandom()
            }
            loadImageFromPath(
                findViewById(R.id.ivAds3),
                lstAdsThisCategory[positionForAds3].appLogo,
                lstAdsThisCategory[positionForAds3].appName,
                findViewById(R.id.tvAds3), this
            )


            positionForAds4 = getRandom()
            // Uses the same rejection sampling for the fourth tile. With exactly four ads only one
            // index is left, so each try hits it with chance 1/4.
            while (positionForAds1 == positionForAds4 || positionForAds2 == positionForAds4 || positionForAds3 == positionForAds4) {
                positionForAds4 = getRandom()
            }
            loadImageFromPath(
                findViewById(R.id.ivAds4),
                lstAdsThisCategory[positionForAds4].appLogo,
                lstAdsThisCategory[positionForAds4].appName,
                findViewById(R.id.tvAds4), this
            )
        }


        // More than three ads shows both rows; two or three show only the first row.
        if (lstAdsThisCategory.size > 3) {
            findViewById<LinearLayout>(R.id.llHorizontal1)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHorizontal2)?.visibility = View.VISIBLE
        } else if (lstAdsThisCategory.size >= 2) {
            findViewById<LinearLayout>(R.id.llHorizontal1)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHorizontal2)?.visibility = View.GONE
        } else {
            // With a single ad, the ad layout made visible at the top of this method is hidden
            // again.
            findViewById<RelativeLayout>(R.id.rlAdLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llHorizontal1)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHorizontal2)?.visibility = View.GONE
        }

        // Each tile has its own Animation loaded in onCreate. All four start regardless of the ad
        // count, including tiles in hidden rows.
        findViewById<ImageView>(R.id.ivAds1)?.startAnimation(zoomAnimationIvAdd1)
        findViewById<ImageView>(R.id.ivAds4)?.startAnimation(zoomAnimationIvAdd4)
        findViewById<ImageView>(R.id.ivAds2)?.startAnimation(zoomAnimationIvAdd2)
        findViewById<ImageView>(R.id.ivAds3)?.startAnimation(zoomAnimationIvAdd3)
    }

    /**
     * Returns a uniform index in 0..size-1. For example, size 5 gives nextInt(5), so 0..4. It is
     * only called once the list has at least two ads.
     */
    private fun getRandom(): Int {
        val min = 0
        val max = lstAdsThisCategory.size - 1
        val rand = Random()
        return rand.nextInt(max - min + 1) + min
    }

    private fun getServerData() {
        // When the file content is empty, lstAdsThisCategory keeps whatever value it already had.
        val stringResponse: String = FileStore.readDataFile(this)

        if (!TextUtils.isEmpty(stringResponse)) {
            val gson = Gson()
            adDataResponse = gson.fromJson(stringResponse, AdDataResponse::class.java)
            // Only the first category in the response supplies the ads; without one there are none.
            lstAdsThisCategory = adDataResponse?.data?.firstOrNull()?.adsOfThisCategory ?: ArrayList()
        }

        // Runs from onResume, so every resume re-reads the file and reshuffles the tiles.
        if (lstAdsThisCategory.isNotEmpty()) {
            displayAds()
        }
    }

    private fun initView() {
        // Listeners are attached once in onCreate but read the fields at click time, so they
        // follow the latest displayAds picks.
        findViewById<AppCompatButton>(R.id.btnNo)?.setOnClickListener {
            finish()
        }
        findViewById<AppCompatButton>(R.id.btnYes)?.setOnClickListener {
            // finishAffinity also finishes the activities below this one in the same task, not
            // just this screen.
            finishAffinity()
        }
        findViewById<LinearLayout>(R.id.llAds1)?.setOnClickListener {
            // The emptiness check stops a click from indexing into the list when no ads were
            // loaded.
            if (lstAdsThisCategory.isNotEmpty()) openPlayStore(lstAdsThisCategory[positionForAds1])
        }
        findViewById<LinearLayout>(R.id.llAds2)?.setOnClickListener {
            if (lstAdsThisCategory.isNotEmpty()) openPlayStore(lstAdsThisCategory[positionForAds2])
        }
        findViewById<LinearLayout>(R.id.llAds3)?.setOnClickListener {
            if (lstAdsThisCategory.isNotEmpty()) openPlayStore(lstAdsThisCategory[positionForAds3])
        }
        findViewById<LinearLayout>(R.id.llAds4)?.setOnClickListener {
            if (lstAdsThisCategory.isNotEmpty()) openPlayStore(lstAdsThisCategory[positionForAds4])
        }
        findViewById<RelativeLayout>(R.id.rlPolicy)?.setOnClickListener {
            sendIntentToWebView()
        }

    }


    private fun openPlayStore(adsOfThisCategory: AdsOfThisCategory) {
        // Passes a callback to showNavigateToPlaystoreDialog; that callback opens playStoreUrl
        // with ACTION_VIEW when the URL is non-empty.
        showNavigateToPlaystoreDialog(this, adsOfThisCategory, {
            if (!TextUtils.isEmpty(adsOfThisCategory.playStoreUrl )) {
                // Any exception from parsing or startActivity, such as no app handling the URL, is
                // caught here, so the exit screen stays open.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(adsOfThisCategory.playStoreUrl)
                    startActivity(intent)
                } catch (exception: Exception) {
                }
            }
        })
    }

    /**
     * Back behaves like No and closes only this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    lateinit var zoomAnimationIvAdd1: Animation
    lateinit var zoomAnimationIvAdd2: Animation
    lateinit var zoomAnimationIvAdd3: Animation
    lateinit var zoomAnimationIvAdd4: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        initView()
        // Stretches the window to match its parent in both directions after the content view is
        // set.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // These are loaded before the first onResume can reach displayAds. Starting a lateinit
        // animation before it is assigned would throw.
        zoomAnimationIvAdd1 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom)
        zoomAnimationIvAdd2 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom)
        zoomAnimationIvAdd3 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom)
        zoomAnimationIvAdd4 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom)
    }

    private fun sendIntentToWebView() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        // privacyUrl is null until the ad file has been parsed, for example when ads are removed,
        // and the extra is then null too.
        intent.putExtra("url", adDataResponse?.privacyUrl)
        startActivity(intent)
    }

    override fun onResume() {
        val prefManager = AppPref.getInstance().sharedPreferences
        // The flag is read on every resume, so a change takes effect the next time this screen
        // resumes.
        val isAdsRemove = prefManager.getBoolean("REMOVE_ADS_KEY", false)
        if (!isAdsRemove) {
            getServerData()
        } else {
            // Ads removed: center the remaining dialog content
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            // These params replace the layout file's params for rlExitActivityRoot, keeping it
            // full width, wrapping its height and centering it.
            findViewById<RelativeLayout>(R.id.rlExitActivityRoot)?.layoutParams = params
        }
        super.onResume()
    }
}
