/*
 * Shows a licence/credits page in a WebView, loading the first file that assets.list returns for
 * the "license" asset folder. init sets the toolbar title and back button, adds side margins to
 * the WebView, colours the status bar on Lollipop and later, and then loads the page. It returns
 * no consent listener.
 */
package com.cyvelia.widgetphotoframe.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.callback.CompleteCallback
import com.cyvelia.widgetphotoframe.R

import java.io.IOException

class LicenseDetailActivity : PurchaseConsentActivity() {

    private var assetFolder = "license"
    private var pathSeparator = "/"

    override fun getLayoutResId(): Int? {
        return R.layout.comman_activity_webview_all
    }

    override fun getConsentListener(): CompleteCallback? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setUpToolbar()
        val layoutParams: ViewGroup.LayoutParams? = findViewById<WebView>(R.id.wvAll)?.layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(20, 0, 20, 0)
        // Assigning the params back makes the view lay out again with the new margins.
        findViewById<WebView>(R.id.wvAll)?.layoutParams = layoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }
        loadUrl()
    }

    private fun loadUrl() {
        val wv = findViewById<WebView>(R.id.wvAll)
        if (wv != null) {
            // Passing true also clears the disk cache, so the asset is read fresh.
            wv.clearCache(true)
            wv.settings.builtInZoomControls = true
            // The argument is a percentage, and with overview mode and wide viewport the page is
            // fitted to the screen width.
            wv.setInitialScale(2)
            wv.settings.loadWithOverviewMode = true
            wv.settings.useWideViewPort = true
            try {
                wv.loadUrl("file:///android_asset" + pathSeparator + assetFolder + pathSeparator + assets.list(this.assetFolder)?.get(0)!!)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun setUpToolbar() {
        val tvToolbarName = findViewById<AppCompatTextView>(R.id.tvToolbarTitle)
        tvToolbarName?.text = getString(R.string.license_credits)
        val ivBack = findViewById<AppCompatImageView>(R.id.ivBack)
        ivBack?.visibility = View.VISIBLE
        ivBack?.setOnClickListener { onBackPressed() }
    }


}
