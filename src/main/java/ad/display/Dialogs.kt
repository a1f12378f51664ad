/*
 * Builds and shows the app's modal dialogs, each as a new Dialog with its own layout. Every dialog
 * except the consent one makes its window background transparent and sets its width to nine tenths
 * of WidgetConfig.screenWidth before wiring its buttons and calling show(). The rotation,
 * interval, mode and collection-name dialogs cast context to ResultCallback, so their caller must
 * implement it. The rotation, interval and mode dialogs read WidgetConfig to preselect an option,
 * write the new choice back, and then notify the callback. The consent dialog reports through
 * ConsentListener and CompleteCallback, while the other dialogs only close or pass the click to a
 * listener they were given.
 */
package ad.display

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import app.callback.CompleteCallback
import app.callback.ConsentListener
import com.common.module.model.Consent
import com.cyvelia.widgetphotoframe.R

/**
 * Fills the consent layout from consent.data.account and routes each button to consentClick. When
 * account is null, no text is set and every view keeps its layout text, but the click listeners
 * are still attached.
 */
fun showConsentDialog(context: Context, cancelable: Boolean, callback: CompleteCallback?, consent: Consent, consentClick: ConsentListener){
    // The theme is passed to the constructor, and no window width is set for this dialog, so the
    // layout and theme decide its size.
    val dialog = Dialog(context, R.style.TransparentBackground)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_user_consent)
    dialog.setCancelable(cancelable)
    val tvTitle = dialog.findViewById<TextView>(com.module.R.id.tvTitle)
    val tvCare = dialog.findViewById<TextView>(R.id.tvCare)
    val tvNonPersonalize = dialog.findViewById<TextView>(R.id.tvNonPersonalize)
    val tvAskToContinue = dialog.findViewById<TextView>(R.id.tvAskToContinue)
    val tvDesc = dialog.findViewById<TextView>(com.module.R.id.tvDesc)
    val tvLearnMore = dialog.findViewById<TextView>(R.id.tvLearnMore)
    val tvPrivacyTitle = dialog.findViewById<TextView>(R.id.tvPrivacyTitle)
    val tvContinue = dialog.findViewById<TextView>(R.id.tvContinue)
    val tvInApp = dialog.findViewById<TextView>(R.id.tvInApp)
    val cvNonPersonalize = dialog.findViewById<CardView>(R.id.cvNonPersonalize)
    val cvInApp = dialog.findViewById<CardView>(R.id.cvInApp)

    consent.data?.account?.let { it ->
        tvLearnMore.paintFlags = tvLearnMore.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // TextUtils.isEmpty treats null and "" alike, so an empty button3 hides the ad-free card
        // and an empty button2 hides the non-personalized card. For the same reason, the !! reads
        // further down only run when the value is non-empty.
        if (TextUtils.isEmpty(consent.data?.account?.button3)) {
            cvInApp.visibility = View.GONE
        }
        if (TextUtils.isEmpty(consent.data?.account?.button2)) {
            cvNonPersonalize.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(consent.data?.account?.button3)) {
            tvInApp.text = consent.data!!.account!!.button3
        }
        // These four are assigned even when null, which replaces the layout's text with empty
        // text.
        tvTitle.text = consent.data?.account?.title
        tvCare.text = consent.data?.account?.careData
        tvAskToContinue.text = consent.data?.account?.askContinueData
        tvDesc.text = consent.data?.account?.description
        if (!TextUtils.isEmpty(consent.data?.account?.button2)) {
            tvNonPersonalize.text = consent.data!!.account!!.button2
        }

        // learnMore holds "<privacy title>#<learn more text>"
        if (!TextUtils.isEmpty(consent.data?.account?.learnMore)) {
            // Without a '#' the whole text is the title and the learn-more text stays as it is.
            // Anything after a second '#' is not shown.
            val parts = consent.data?.account?.learnMore!!.split("#")
            tvPrivacyTitle.text = parts[0]
            parts.getOrNull(1)?.let { tvLearnMore.text = it }
        }
        // button1 is applied with no empty check, unlike the other two buttons.
        tvContinue.text = it.button1
    }
    // Continue cancels the dialog and then calls onPersonalizedSelected(). callback!! throws if
    // the caller passed null, so both this option and the non-personalized one need a non-null
    // callback.
    tvContinue?.setOnClickListener {
        dialog.cancel()
        consentClick.onPersonalizedSelected(callback!!)
    }
    // The choice is handled before cancel(), so it is already stored when the dismiss
    // listener calls onConsentDialogDismissed().
    tvNonPersonalize?.setOnClickListener {
        consentClick.onNonPersonalizedSelected(callback!!)
        dialog.cancel()
    }
    // The ad-free choice takes no callback argument.
    tvInApp?.setOnClickListener {
        dialog.cancel()
        consentClick.onAdFreeSelected()
    }
    // Learn more leaves the dialog open and passes the whole consent object back.
    tvLearnMore?.setOnClickListener {
        consentClick.onLearnMore(consent)
    }

    // The cast throws ClassCastException when context is not an Activity. For a finishing
    // Activity, show() is skipped and the dialog never appears, although its listeners are still
    // set.
    if (!(context as Activity).isFinishing) {
        dialog.show()
    }
    // This listener can be attached after show() because dismissal only happens later. Every path
    // that cancels the dialog, including back when cancelable, ends in onConsentDialogDismissed().
    dialog.setOnDismissListener { consentClick.onConsentDialogDismissed() }
}
/**
 * Lets the user pick 0, 90, 180 or 270 for WidgetConfig.rotation. context must implement
 * ResultCallback.
 */
fun showRotationDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_rotation_degree)
    // copyFrom starts from the window's current attributes, so only the background, width and
    // height set below change.
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The dialog width is screenWidth minus a tenth of it, using integer division. For
        // example, 1080 gives 1080 - 108 = 972, and 1085 gives 1085 - 108 = 977. This replaces the
        // MATCH_PARENT width set just above.
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }

    val rgRotation = dialog.findViewById<RadioGroup>(R.id.rgRotation)
    val rb0Degree = dialog.findViewById<RadioButton>(R.id.rb0Degree)
    val rb90Degree = dialog.findViewById<RadioButton>(R.id.rb90Degree)
    val rb180Degree = dialog.findViewById<RadioButton>(R.id.rb180Degree)
    val rb270Degree = dialog.findViewById<RadioButton>(R.id.rb270Degree)
    val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)

    // Preselection runs before the change listener is attached, so it neither writes
    // WidgetConfig.rotation nor calls onRotationSelected(). A stored value outside the four, such
    // as 45, shows 0 as checked but leaves rotation at 45 until the user picks an option.
    when (WidgetConfig.rotation) {
        0  -> rb0Degree.isChecked = true
        90 -> rb90Degree.isChecked = true
        180 -> rb180Degree.isChecked = true
        270 -> rb270Degree.isChecked = true
        else -> rb0Degree.isChecked = true
    }

    // A RadioGroup reports only changes, so tapping the option that is already checked does
    // nothing, and the user leaves with Cancel, back or an outside touch. Each branch stores the
    // angle before calling onRotationSelected(), so the callback reads the new value, and then
    // dismisses.
    rgRotation.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
        when (checkedId) {
            R.id.rb0Degree -> {
                WidgetConfig.rotation = 0
                (context as ResultCallback).onRotationSelected()
                dialog.dismiss()
            }
            R.id.rb90Degree -> {
                WidgetConfig.rotation = 90
                (context as ResultCallback).onRotationSelected()
                dialog.dismiss()
            }
            R.id.rb180Degree -> {
                WidgetConfig.rotation = 180
                (context as ResultCallback).onRotationSelected()
                dialog.dismiss()
            }
            R.id.rb270Degree -> {
                WidgetConfig.rotation = 270
                (context as ResultCallback).onRotationSelected()
                dialog.dismiss()
            }
        }
    }
    tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    // The transparent background is set again on the same window, after the listeners are
    // attached.
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    dialog.show()
}

/**
 * Asks for a collection name and passes it, trimmed, to the ResultCallback context.
 */
fun showCollectionNameDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_collection_name)
    // Not cancelable, so back and outside touches do nothing, and the only ways out are Save with
    // a name or Cancel.
    dialog.setCancelable(false)

    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    val tvCancel: AppCompatTextView = dialog.findViewById(R.id.tvCancel)
    val tvSave: AppCompatTextView = dialog.findViewById(R.id.tvSave)
    val edtColName: AppCompatEditText = dialog.findViewById(R.id.edtColName)
    tvSave.setOnClickListener {
        // trim() drops leading and trailing whitespace, so "  Trip " becomes "Trip". An input of "
        // " becomes empty, which only sets the field's error and keeps the dialog open.
        val colName = edtColName.text!!.trim().toString()
        if(colName.isEmpty()){
            edtColName.error= context.getString(R.string.please_type)
        }else{
            // The dialog is dismissed before the trimmed name is passed to onCollectionNamed().
            dialog.dismiss()
            (context as ResultCallback).onCollectionNamed(colName)
        }
    }
    tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Confirms a delete, and the delete itself is done by clickOfDelete.
 */
fun showDeleteCollectionDialog(context: Context, clickOfDelete: View.OnClickListener) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_delete_collection)
    // Outside touches are ignored, but back still cancels because cancelable keeps its default.
    // Neither of these paths calls clickOfDelete.
    dialog.setCanceledOnTouchOutside(false)

    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    val tvYes: AppCompatTextView = dialog.findViewById(com.module.R.id.tvYes)
    val tvNo: AppCompatTextView = dialog.findViewById(com.module.R.id.tvNo)
    // The dialog is dismissed before the delete listener runs, and tvYes is passed as the clicked
    // view.
    tvYes.setOnClickListener {
        dialog.dismiss()
        clickOfDelete.onClick(tvYes)
    }
    tvNo.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Shows a message with one OK button. Back and outside touches also close it, because neither
 * setting is changed.
 */
fun showAddWidgetDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_add_widget_manually)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    val tvOk: AppCompatTextView = dialog.findViewById(R.id.tvOk)
    tvOk.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

fun showBuyAdFreeDialog(context: Context){
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_buy_adfree_pending)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    // Not cancelable, so tvBuy, which only dismisses, is the one way to close this dialog.
    dialog.setCancelable(false)
    val tvBuy = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    tvBuy.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Offers update now or later. Neither button writes WidgetConfig or calls a callback.
 */
fun showUpdateCheckDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_update_check_temp)

    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }

    val tvUpdateNow = dialog.findViewById<TextView>(R.id.tvUpdateNow)
    val tvLater = dialog.findViewById<TextView>(R.id.tvLater)

    tvUpdateNow.setOnClickListener {
        // rateApp() is started before cancel(), so the dialog closes after that call returns.
        context.rateApp()
        dialog.cancel()
    }
    tvLater.setOnClickListener {
        dialog.cancel()
    }

    // Outside touches are ignored, but back still cancels.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * Offers fixed intervals from off up to 300000 ms, which is 5 minutes. context must implement
 * ResultCallback.
 */
fun showIntervalDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_interval)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    val rgInterval = dialog.findViewById<RadioGroup>(R.id.rgInterval)
    val rbOff = dialog.findViewById<RadioButton>(R.id.rbOff)
    val rbFiveSec = dialog.findViewById<RadioButton>(R.id.rbFiveSec)
    val rbTenSec = dialog.findViewById<RadioButton>(R.id.rbTenSec)
    val rbTwentySec = dialog.findViewById<RadioButton>(R.id.rbTwentySec)

    val rbThirtySec = dialog.findViewById<RadioButton>(R.id.rbThirtySec)
    val rbOneMin = dialog.findViewById<RadioButton>(R.id.rbOneMin)
    val rbFiveMin = dialog.findViewById<RadioButton>(R.id.rbFiveMin)

    val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)

    // interval in milliseconds
    when(WidgetConfig.intervalMillis) {
        // There is no else branch here, unlike in the rotation dialog, so a stored value not
        // listed, such as 15000, leaves every option unchecked.
        0L -> rbOff.isChecked = true
        5000L -> rbFiveSec.isChecked = true
        10000L -> rbTenSec.isChecked = true
        20000L -> rbTwentySec.isChecked = true

        30000L -> rbThirtySec.isChecked = true
        60000L -> rbOneMin.isChecked = true
        300000L -> rbFiveMin.isChecked = true
    }

    // Each branch writes both intervalLabel and intervalMillis before onIntervalSelected(), so the
    // callback sees a matching pair, and then dismisses. Picking the option that is already
    // checked fires nothing.
    rgInterval.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
        when (checkedId) {
            R.id.rbOff -> {
                // The off label is a fixed string. Every other label joins the
                // flip_images_interval resource, a space, and the chosen button's own text.
                WidgetConfig.intervalLabel = "Interval off"
                WidgetConfig.intervalMillis = 0
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
            R.id.rbFiveSec -> {
                WidgetConfig.intervalLabel = context.getString(R.string.flip_images_interval) + " " + rbFiveSec.text
                // Each value here matches the value that preselects its button above, so reopening
                // the dialog checks the same option.
                WidgetConfig.intervalMillis = 5000
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
            R.id.rbTenSec -> {
                WidgetConfig.intervalLabel = context.getString(R.string.flip_images_interval) + " " + rbTenSec.text
                WidgetConfig.intervalMillis = 10000
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
            R.id.rbTwentySec -> {
                WidgetConfig.intervalLabel = context.getString(R.string.flip_images_interval) + " " + rbTwentySec.text
                WidgetConfig.intervalMillis = 20000
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
            R.id.rbThirtySec -> {
                WidgetConfig.intervalLabel = context.getString(R.string.flip_images_interval) + " " + rbThirtySec.text
                WidgetConfig.intervalMillis = 30000
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
            R.id.rbOneMin -> {
                WidgetConfig.intervalLabel = context.getString(R.string.flip_images_interval) + " " + rbOneMin.text
                WidgetConfig.intervalMillis = 60000
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
            R.id.rbFiveMin -> {
                WidgetConfig.intervalLabel = context.getString(R.string.flip_images_interval) + " " + rbFiveMin.text
                WidgetConfig.intervalMillis = 300000
                (context as ResultCallback).onIntervalSelected()
                dialog.dismiss()
            }
        }
    }
    tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    dialog.show()
}


/**
 * Stores 0 for rbTree or 1 for rbHexa in WidgetConfig.mode, then calls onModeSelected(). Any
 * other stored value leaves both options unchecked.
 */
fun showModeDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_mode)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    val rgMode = dialog.findViewById<RadioGroup>(R.id.rgMode)
    val rbTree = dialog.findViewById<RadioButton>(R.id.rbTree)
    val rbHexa = dialog.findViewById<RadioButton>(R.id.rbHexa)

    val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)

    // Preselection happens before the listener is attached at the next step, so opening the dialog
    // never writes WidgetConfig.mode or calls onModeSelected().
    when(WidgetConfig.mode) {
        0 -> rbTree.isChecked = true
        1 -> rbHexa.isChecked = true
    }

    // The mode is stored before onModeSelected() runs, so the callback reads the new value, and
    // then the dialog dismisses.
    rgMode.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
        when (checkedId) {
            R.id.rbTree -> {
                WidgetConfig.mode = 0
                (context as ResultCallback).onModeSelected()
                dialog.dismiss()
            }
            R.id.rbHexa -> {
                WidgetConfig.mode = 1
                (context as ResultCallback).onModeSelected()
                dialog.dismiss()
            }

        }
    }
    // Cancel closes the dialog without touching WidgetConfig.mode.
    tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    dialog.show()
}


/**
 * Shows newAppVersion and leaves the update action to updateNowClickListener.
 */
fun showAppUpdateDialog(context: Context, newAppVersion: String, updateNowClickListener: View.OnClickListener) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_app_update_available)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    val tvAppVersion = dialog.findViewById<TextView>(R.id.tvAppVersion)
    val tvUpdateNow = dialog.findViewById<TextView>(R.id.tvUpdateNow)
    val tvLater = dialog.findViewById<TextView>(R.id.tvLater)

    // The version is appended with no separator, so any space must come from the new_version
    // string or from newAppVersion.
    tvAppVersion.text = context.resources.getString(R.string.new_version) + newAppVersion

    // The caller's listener is attached directly, so this click does not close the dialog in this
    // function. Only Later or back close it.
    tvUpdateNow.setOnClickListener(updateNowClickListener)
    tvLater.setOnClickListener {
        dialog.cancel()
    }

    // Outside touches are ignored, but back still cancels the dialog.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * Tells the user there is no connection. ivClose dismisses the dialog, and back or outside touches
 * also close it because neither setting is changed.
 */
fun showNoConnectionDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_internet_connection)
    val lp = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        lp.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val width = WidgetConfig.screenWidth - WidgetConfig.screenWidth / 10
        lp.width = width
        window.attributes = lp
    }
    // The close icon only dismisses the dialog. Nothing is retried and no callback is called.
    val ivClose: AppCompatImageView = dialog.findViewById(R.id.ivClose)
    ivClose.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}
