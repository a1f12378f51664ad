/*
 * Shows a promotional screen built from JSON read through FileStore and parsed into
 * AdDataResponse. Its changeStatus part supplies the logo, the description, the button text and a
 * store URL. The navigate button opens that URL, skip starts MainActivity with comeFromDemo, and
 * back closes the whole task.
 */
package com.cyvelia.widgetphotoframe.activities

import ad.display.FileStore
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ViewIds
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.cyvelia.widgetphotoframe.R
import com.google.gson.Gson
import app.callback.CompleteCallback

class DemoActivity : PurchaseConsentActivity(), View.OnClickListener {
    /**
     * Set in init from onCreate, before any click can reach onClick.
     */
    private lateinit var adDataResponse: AdDataResponse
    private fun init() {
        val fileData = FileStore.readDataFile(this)
        adDataResponse =
            Gson().fromJson(fileData, AdDataResponse::class.java)
        val data = adDataResponse.changeStatus
        // A failed logo load is printed and skipped, so the texts below are still filled.
        try {
            Glide.with(this).load(data?.appLogo)
                .into(findViewById<AppCompatImageView>(ViewIds.ivLogo)!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<AppCompatTextView>(ViewIds.tvDescription)?.text =
            data?.description
        data?.let {
            // "Name##Open" gives ["Name", "Open"]. Trailing empty pieces are dropped, so
            // "Name##Open##" still gives two parts.
            val splitValues =
                it.buttonText?.split("##".toRegex())?.dropLastWhile { it.isEmpty() }
                    ?.toTypedArray()
            if (splitValues?.size == 2) {
                findViewById<AppCompatTextView>(ViewIds.tvName)?.text =
                    splitValues[0]
                findViewById<AppCompatTextView>(ViewIds.tvNavigate)?.text =
                    splitValues[1]
                setNavigateListeners()
                // Returning skips the fallback below, which would overwrite tvNavigate with the
                // whole unsplit text.
                return
            }
        }
        // Without exactly two parts, the full button text goes on tvNavigate and tvName keeps its
        // layout text.
        findViewById<AppCompatTextView>(ViewIds.tvNavigate)?.text =
            data?.buttonText
        setNavigateListeners()
    }

    private fun openPlayStore(url: String?) {
        // A null URL opens nothing.
        url?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java).putExtra("comeFromDemo", true))
        // Finishing removes this screen from the back stack, so back from MainActivity does not
        // return here.
        finish()
    }

    private fun setNavigateListeners() {
        findViewById<AppCompatTextView>(ViewIds.tvNavigate).setOnClickListener(this)
        findViewById<AppCompatTextView>(ViewIds.tvSkip).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_demo
    }

    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onClick(paramView: View?) {
        when (paramView?.id) {
            R.id.tvNavigate -> openPlayStore(adDataResponse.changeStatus?.playStoreUrl)
            R.id.tvSkip -> goToMain()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getConsentListener(): CompleteCallback? {
        // No consent callback is given for this screen.
        return null
    }
}
