/*
 * Settings screen. The toolbar back icon acts like the back button, and five rows each do one
 * thing: open the license screen, share the app with a text, start rating, check for an update, or
 * reload and show the privacy consent dialog. The activity hands PurchaseConsentActivity its
 * layout and itself as the consent callback.
 */
package com.cyvelia.widgetphotoframe.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import ad.display.WidgetConfig
import ad.display.rateApp
import ad.display.shareApp
import ad.display.showUpdateCheckDialog
import app.callback.CompleteCallback
import app.callback.FinishListener
import com.cyvelia.widgetphotoframe.R

class SettingActivity : PurchaseConsentActivity(), CompleteCallback, View.OnClickListener {

    override fun getLayoutResId(): Int? {
        return R.layout.activity_setting
    }

    override fun getConsentListener(): CompleteCallback {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.setting)
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // All five rows share this activity as click listener, and onClick tells them apart by
        // view id.
        listOf(R.id.llLicense, R.id.llShare, R.id.llRate, R.id.llUpdate, R.id.llPrivacy).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llLicense -> startActivity(Intent(this, LicenseDetailActivity::class.java))
            R.id.llShare -> shareApp(getString(R.string.share_text))
            R.id.llRate -> rateApp()
            R.id.llUpdate -> showUpdateCheckDialog(this)
            // The dialog is shown only after loadPrivacyConsent reports finished, because it reads
            // WidgetConfig.consent. That value must be non-null by then, or the !! throws.
            R.id.llPrivacy -> loadPrivacyConsent(object : FinishListener {
                override fun onFinished() {
                    // this@SettingActivity is needed because a bare this here is the
                    // FinishListener.
                    showConsentDialog(true, this@SettingActivity, WidgetConfig.consent!!)
                }
            })
        }
    }

    /**
     * Nothing happens on this screen when the consent flow completes.
     */
    override fun onComplete() {
    }
}
