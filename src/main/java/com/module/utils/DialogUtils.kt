/*
 * Builds small two-button dialogs. Both public helpers pass a layout and the ids of an action text
 * and a cancel text to showActionDialog. That function sizes the window from WidgetConfig's stored
 * screen width, wires the two texts, shows the dialog and returns it.
 */
package com.module.utils

import ad.display.WidgetConfig
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.module.R

/**
 * The action word runs the caller's listener after the dialog is dismissed; Later, back or a touch
 * outside only close it.
 */
fun showRateAppDialog(context: Context, listener: View.OnClickListener) {
    showActionDialog(context, R.layout.dialog_rate_app, R.id.tvRateNow, R.id.tvLater, listener)
}

/**
 * This is the same flow as the rate dialog, with Buy Now as the action and Cancel only closing the
 * dialog.
 */
fun showDialogBuyAdFree(context: Context, listener: View.OnClickListener) {
    showActionDialog(context, R.layout.dialog_buy_ad_free, R.id.tvBuyNow, R.id.tvCancel, listener)
}

internal fun showActionDialog(context: Context, layout: Int, actionId: Int, cancelId: Int, listener: View.OnClickListener): Dialog {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layout)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        // The window's current attributes are copied first, so only the width and height below
        // change.
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is nine tenths of the stored screen width, with integer division first: 1080
        // gives 1080 - 108 = 972 px.
        lp.width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }
    // The layout must contain both ids.
    val tvAction = dialog.findViewById<TextView>(actionId)
    tvAction.setOnClickListener {
        dialog.dismiss()
        listener.onClick(tvAction)
    }
    dialog.findViewById<TextView>(cancelId).setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
    return dialog
}
