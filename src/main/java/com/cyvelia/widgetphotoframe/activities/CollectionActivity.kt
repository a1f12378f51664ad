/*
 * Lists the stored widget records, active ones first, and handles the list's edit, pin and delete
 * taps. Each onResume reloads the records from PhotoWidgetDb into widgets and hands them to the
 * adapter, which calls back with positions into that list. Active widgets open
 * PhotoWidgetEditActivity; inactive ones are offered for pinning on Android O and later. Whether
 * pinning works is learned once and kept in AppPref flags. A good edit result, or a widAddSuccess
 * broadcast with its extra, shows a toast and closes the task.
 */
package com.cyvelia.widgetphotoframe.activities

import ad.display.AdManager
import ad.display.PermissionDialog
import ad.display.WidgetConfig
import ad.display.showAddWidgetDialog
import ad.display.showDeleteCollectionDialog
import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.adapters.CollectionAdapter
import app.callback.CompleteCallback
import app.callback.CollectionListener
import app.ViewIds
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.widgetdata.AddWidgetReceiver
import com.cyvelia.widgetphotoframe.widgetdata.PhotoWidgetData
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.WidgetInfoModel
import java.io.File
import java.util.Comparator

class CollectionActivity : PurchaseConsentActivity(), CompleteCallback, CollectionListener {
    /**
     * Replaced with a fresh database list on every onResume, so adapter positions always index the
     * most recent load.
     */
    private var widgets: ArrayList<WidgetInfoModel> = arrayListOf()
    private var adapter: CollectionAdapter? = null
    private lateinit var photoDb: PhotoWidgetDb
    /**
     * Set by onPause and cleared by onResume; the pin timer reads it to tell whether the system
     * pin dialog covered this screen.
     */
    private var isPaused = false
    private fun init() {
        AdManager.loadInterstitial(this)
        AdManager.displayBanner(this, findViewById<RelativeLayout>(ViewIds.rlAds))
        findViewById<AppCompatTextView>(ViewIds.tvToolbarTitle).text =
            getString(R.string.wid_list)
        // Registered here, which runs once from onCreate, and unregistered in onDestroy, so the
        // two calls stay paired.
        registerReceiver(addSuccessReceiver, IntentFilter("widAddSuccess"))
        // Must be set before onResume reads it; onCreate calls init before the first onResume.
        photoDb = PhotoWidgetDb.requireInstance()
        findViewById<AppCompatImageView>(ViewIds.ivBack)?.setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(ViewIds.ivNext)?.visibility = View.GONE
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        findViewById<CustomRecyclerView>(ViewIds.rvCollection)?.setEmptyView(findViewById(R.id.llEmptyViewMain))
        findViewById<CustomRecyclerView>(ViewIds.rvCollection)?.setEmptyData(
            getString(R.string.empty_coll), R.drawable.img_empty_collection, false
        )
        // Built on the still-empty list; onResume passes the loaded records through
        // setCollections.
        adapter = CollectionAdapter(this, widgets, this)
        findViewById<CustomRecyclerView>(ViewIds.rvCollection)?.adapter = adapter
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_collection
    }

    /**
     * Reached through the CompleteCallback that getConsentListener returns, and loads the banner
     * again.
     */
    override fun onComplete() {
        AdManager.displayBanner(this, findViewById<RelativeLayout>(ViewIds.rlAds))
    }

    override fun onAddUpdateClick(position: Int) {
        if (widgets[position].isActive) {
            // Request code 1002 is the one onActivityResult checks.
            startActivityForResult(Intent(this, PhotoWidgetEditActivity::class.java).putExtra(
                "pass_model",
                widgets[position].widId
            ), 1002)
        } else {
            //android support
            val isNotSupportAddWid =
                AppPref.getInstance().sharedPreferences.getBoolean("IS_NOT_SUPPORT_ADD_WID", false)
            // Once a device is flagged as unable to pin, later taps go straight to the manual-add
            // dialog without a new request.
            if (isNotSupportAddWid) {
                showAddWidgetDialog(this)
                return
            }
            // requestPinAppWidget exists only from API 26, so on older versions a tap on an
            // inactive widget does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appWidgetManager = getSystemService(AppWidgetManager::class.java)
                val myProvider = ComponentName(this, PhotoWidgetData::class.java)
                if (!appWidgetManager.isRequestPinAppWidgetSupported) {
                    showAddWidgetDialog(this)
                    AppPref.getInstance().setValue("IS_NOT_SUPPORT_ADD_WID", true)
                    return
                }
                // Request code 1111 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                // widgetIdIntent extra holds the id from the latest tap.
                val successCallback = PendingIntent.getBroadcast(
                    this, 1111, Intent(
                        this, AddWidgetReceiver::class.java
                    ).putExtra("widgetIdIntent", widgets[position].widId),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                // The null argument passes no extras for the new widget.
                appWidgetManager.requestPinAppWidget(myProvider, null, successCallback)
                //Mask for not support add widget
                val isSupportAddWid =
                    AppPref.getInstance().sharedPreferences.getBoolean("IS_SUPPORT_ADD_WID", false)
                // If the pin dialog did not pause this screen, pinning is treated as unsupported
                if (!isSupportAddWid) object : CountDownTimer(200, 200) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        // If onPause has not run within 200 ms, the device is marked unsupported
                        // and the dialog shown. Otherwise IS_SUPPORT_ADD_WID is stored, and later
                        // taps skip this timer.
                        if (!isPaused) {
                            AppPref.getInstance().setValue("IS_NOT_SUPPORT_ADD_WID", true)
                            showAddWidgetDialog(this@CollectionActivity)
                        } else AppPref.getInstance().setValue("IS_SUPPORT_ADD_WID", true)
                    }
                }.start()
            }
        }
    }

    override fun onDeleteClick(position: Int) {
        // Active widgets cannot be deleted; they only get a toast.
        if (widgets[position].isActive) {
            showToast(getString(R.string.wid_active), true)
        } else {
            showDeleteCollectionDialog(this, {
                //File deleting
                if (PermissionDialog.hasPermissions(
                        this,
                        arrayOf(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        )
                    )
                ) {
                    // Folders are matched by name against the widget id, so widId 7 removes the
                    // folder named "7".
                    val tempDir = File(WidgetConfig.tempDir)
                    // Only the widget's own folder goes; its children are deleted first because
                    // File.delete fails on a directory that is not empty.
                    if (tempDir.exists() && tempDir.listFiles().isNotEmpty()) tempDir.listFiles()
                        .forEach { f ->
                            if (f.name == widgets[position].widId.toString()) {
                                f.listFiles().forEach { fi ->
                                    fi.delete()
                                }
                                f.delete()
                            }
                        }
                }
                // The name is read here, before the record is removed from the list below.
                showToast("${widgets[position].collectionName} ${getString(R.string.delete_succ)}", true, Toast.LENGTH_SHORT, Gravity.CENTER)
                //DB Setting
                PhotoWidgetDb.requireInstance().widgetInfoDao().deleteById(widgets[position].widId)
                // The database row goes first, then the list entry, and notifyDataSetChanged
                // redraws the list without it.
                widgets.remove(widgets[position])
                adapter?.notifyDataSetChanged()
            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            showToast(getString(R.string.wid_update), true, Toast.LENGTH_SHORT, Gravity.CENTER)
            // finishAffinity closes this activity and the activities below it in the task, not
            // only this screen.
            finishAffinity()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed has begun finishing this activity.
        AdManager.displayInterstitial(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(addSuccessReceiver)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Reloaded each time the screen returns, so edits, pins and deletes are shown. The cast
        // lets the sort below reorder, in place, the same list the adapter receives.
        widgets = photoDb.widgetInfoDao().getAll() as ArrayList<WidgetInfoModel>
        widgets.sortWith(ActiveFirstComparator)
        adapter?.setCollections(widgets)
    }

    // Sorts active widgets before inactive ones
    object ActiveFirstComparator : Comparator<WidgetInfoModel> {
        override fun compare(first: WidgetInfoModel?, second: WidgetInfoModel?): Int {
            // Boolean false sorts below true, and comparing second to first reverses that. With
            // first active and second inactive, false.compareTo(true) is -1, so first stays ahead.
            return (second?.isActive!!).compareTo(first?.isActive!!)
        }
    }

    override fun getConsentListener(): CompleteCallback {
        return this
    }

    inner class AddSuccessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only intents carrying the widAddSuccess extra close the task; other broadcasts on
            // this action are ignored.
            if (intent?.hasExtra("widAddSuccess")!!) {
                showToast(getString(R.string.widget_added), true)
                finishAffinity()
            }
        }
    }

    /**
     * Created in the constructor, so it exists before onCreate calls init to register it.
     */
    private val addSuccessReceiver = AddSuccessReceiver()
}
