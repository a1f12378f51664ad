package com.common.module.utils

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.common.module.model.AdsOfThisCategory
import com.module.R
import com.module.utils.showActionDialog

/** Shows an app's name in textView and loads its logo address into imageView. */
fun loadImageFromPath(imageView: ImageView, path: String?, name: String?, textView: TextView, context: Context) {
    textView.text = name
    Glide.with(context).load(path).into(imageView)
}

/** Asks before leaving for the ad's store page; Open dismisses and runs onOpen. */
fun showNavigateToPlaystoreDialog(context: Context, adsOfThisCategory: AdsOfThisCategory, onOpen: () -> Unit) {
    val dialog = showActionDialog(context, R.layout.dialog_navigate_playstore, R.id.tvOpenStore, R.id.tvCancel) { onOpen() }
    loadImageFromPath(
        dialog.findViewById(R.id.ivAppLogo), adsOfThisCategory.appLogo, adsOfThisCategory.appName,
        dialog.findViewById(R.id.tvAppName), context
    )
}
