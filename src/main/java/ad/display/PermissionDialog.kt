/*
 * Checks runtime permissions and shows a custom, non-cancelable dialog that explains a permission
 * request. The Dialog being shown is kept in the shared `dialog` property. That lets the Skip
 * path's delayed DismissRunnable and dismissDialog reach it after showDialog returns. showDialog
 * must therefore run before either of them, because DismissRunnable dereferences the property with
 * `!!`. Allow closes the dialog at once and then calls the caller's listener. Skip fades the card
 * out, calls its listener, and closes the dialog later.
 */
package ad.display

import ad.logging.Logger
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cyvelia.widgetphotoframe.R

object PermissionDialog {

    /**
     * Callers can read this, but only this object assigns it.
     */
    var dialog: Dialog? = null
        private set

    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // findDeniedPermission returns "" when everything is granted, so isEmpty stops the
            // check and the result is false.
            val firstDeniedPermission = findDeniedPermission(activity, permissions)
            return !TextUtils.isEmpty(firstDeniedPermission) && activity.shouldShowRequestPermissionRationale(firstDeniedPermission)
        }
        // Below Android M permissions are granted at install time, so there is never a rationale
        // to show.
        return false
    }

    /**
     * Returns the first permission, in array order, that is not granted, or "" when all are
     * granted or the array is empty.
     */
    private fun findDeniedPermission(context: Context, permissions: Array<String>): String {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return permission
            }
        }
        return ""
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, permissionRequestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, permissionRequestCode)
    }

    /**
     * Stops at the first denied permission, and an empty array gives true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        var flag = true

        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = false
                break
            }
        }

        return flag
    }

    fun showDialog(activity: Activity, requestMessage: String, purposeMessage: String, allowListener: View.OnClickListener,
                   skipListener: View.OnClickListener) {

        // Each call replaces the stored reference with a new Dialog, and the earlier one is not
        // dismissed here.
        dialog = Dialog(activity)
        dialog!!.setContentView(R.layout.dialog_external_permisions)

        val layoutParams = WindowManager.LayoutParams()
        val window = dialog!!.window
        if (window != null) {
            // Starts from the window's current attributes, so only the size fields set below
            // change.
            layoutParams.copyFrom(dialog!!.window!!.attributes)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Overrides the MATCH_PARENT width with screenWidth less a tenth, using integer
            // division: 1080 gives 1080 - 108 = 972 px. A count of 0 gives width 0.
            layoutParams.width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
            window.attributes = layoutParams
        }

        val cardView: androidx.cardview.widget.CardView  = dialog!!.findViewById(R.id.cvMain)


        val textViewAllow = dialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvAllow)
        val textViewSkip = dialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvSkip)

        val tvPermissionTitle = dialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvPermissionTitle)
        val tvPermissionMessage = dialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvPermissionMessage)


        tvPermissionTitle.text = requestMessage
        tvPermissionMessage.text = purposeMessage


        val myanim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom)
        cardView.startAnimation(myanim)

        // Back and outside touches cannot close it, so only Allow or Skip does.
        dialog!!.setCancelable(false)
        textViewAllow.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // The dialog is already closed when allowListener runs.
                dialog!!.dismiss()
                allowListener.onClick(v)
            }
        })
        textViewSkip.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View) {
                val animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit)
                cardView.startAnimation(animation)

                // The 206 ms delay lets the fade-out play before DismissRunnable dismisses
                // whatever `dialog` holds at that moment. skipListener runs right away, while the
                // card is still visible. Handler() binds to the looper of the thread running the
                // click.
                Handler().postDelayed(DismissRunnable, 206)
                skipListener.onClick(v)
            }
        })

        dialog!!.show()
    }


    /**
     * May be called when no dialog exists. It dismisses only a dialog that is showing, always
     * logs, and then drops the reference. Exceptions are printed and swallowed.
     */
    fun dismissDialog() {

        try {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            Logger.log("hideDialogWhenDeniedPermission", "dismiss")
            dialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
