/*
 * Displays a web page inside the app. The toolbar shows the privacy-policy title, the back icon
 * closes the screen, and the WebView loads the address passed in the intent.
 */
package com.common.module.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.module.R

/** Shows the page at the "url" extra. */
class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.privacy_policy)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        // Without a "url" extra nothing is loaded and the WebView stays blank.
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.webView).loadUrl(it) }
    }
}
