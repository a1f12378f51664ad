package com.common.module.utils

import ad.display.WidgetConfig
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.common.module.model.AdsOfThisCategory
import com.module.R

/** Shows an app's name in textView and loads its logo address into imageView. */
fun loadImageFromPath(imageView: ImageView, path: String?, name: String?, textView: TextView, context: Context) {
    textView.text = name
    Glide.with(context).load(path).into(imageView)
}

/** Asks before leaving for the ad's store page; Open dismisses and runs onOpen. */
fun showNavigateToPlaystoreDialog(context: Context, adsOfThisCategory: AdsOfThisCategory, onOpen: () -> Unit) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_navigate_playstore)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WidgetConfig.widgetCount - WidgetConfig.widgetCount / 10
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }
    loadImageFromPath(
        dialog.findViewById(R.id.ivAppLogo), adsOfThisCategory.appLogo, adsOfThisCategory.appName,
        dialog.findViewById(R.id.tvAppName), context
    )
    dialog.findViewById<TextView>(R.id.tvOpenStore).setOnClickListener {
        dialog.dismiss()
        onOpen()
    }
    dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}
