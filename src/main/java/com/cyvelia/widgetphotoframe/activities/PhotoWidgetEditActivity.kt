/*
 * Edits the settings of one photo widget and saves them to the PhotoWidgetDb record for that
 * widget id. onCreate runs in a fixed order: initViews reads the widget id and resets the interval
 * in WidgetConfig, then loadSettingsIntoViews uses that id to fill the views from any stored
 * record, then click listeners are set, and then the launching intent's images are applied. The
 * rotation, mode and interval dialogs write to the shared WidgetConfig fields, and the save reads
 * those fields back. The settingsLoaded flag decides whether the save inserts a new row or updates
 * the existing one. After saving, the activity sends an update broadcast to PhotoWidgetData and
 * finishes.
 */
package com.cyvelia.widgetphotoframe.activities

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import app.ViewIds
import app.callback.CompleteCallback
import ad.display.AdManager
import ad.display.PermissionDialog
import ad.display.ResultCallback
import ad.display.WidgetConfig
import ad.display.copyFile
import ad.display.openSettingScreen
import ad.display.showCollectionNameDialog
import ad.display.showIntervalDialog
import ad.display.showModeDialog
import ad.display.showRotationDialog
import ad.logging.Logger
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.datalayers.model.FinalImageModel
import com.cyvelia.widgetphotoframe.gallery.GalleryActivity
import com.cyvelia.widgetphotoframe.gallery.GalleryItem
import com.cyvelia.widgetphotoframe.gallery.GallerySelectionHolder
import com.cyvelia.widgetphotoframe.widgetdata.PhotoWidgetData
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.WidgetInfoModel

class PhotoWidgetEditActivity : PurchaseConsentActivity(), CompleteCallback, ResultCallback {

    /**
     * Stays 0 until initViews reads it from the launching intent. The "pass_model" extra wins over
     * the standard widget id extra.
     */
    private var appWidgetId = 0
    /**
     * True only when loadSettingsIntoViews found a stored record. It chooses insert versus update
     * and whether a collection name is asked for.
     */
    private var settingsLoaded = false
    private var widgetSettings: WidgetInfoModel? = null
    /**
     * Filled from the stored image list or from an "imagesList" intent extra, which replaces the
     * whole list.
     */
    private val selectedImages = ArrayList<FinalImageModel>()

    private val permissionRequestCode = 3333
    private val galleryRequestCode = 1111
    /**
     * Used both as the result intent's action and as the broadcast action.
     */
    private val updateAction = "UPDATE_ACTION"

    /**
     * Set by the collection name dialog. generateUniqueName turns it into widgetName, which is the
     * name actually stored.
     */
    private var collectionName: String = ""
    private var widgetName: String = ""

    override fun getLayoutResId(): Int? =
        R.layout.activity_photo_widget_edit

    /**
     * Callback from the interval dialog, which has already set WidgetConfig.intervalLabel.
     */
    override fun onIntervalSelected() {
        findViewById<AppCompatTextView>(ViewIds.tvIntervalSeconds).text = WidgetConfig.intervalLabel
    }

    /**
     * Reached only for a new widget, because validateAndSave shows the naming dialog only when no
     * settings were loaded. The save follows at once.
     */
    override fun onCollectionNamed(collName: String) {
        collectionName = collName
        saveWidgetSettings()
    }

    /**
     * Runs through getConsentListener, which returns this activity, so the banner is shown again
     * once consent completes.
     */
    override fun onComplete() {
        AdManager.displayBanner(this@PhotoWidgetEditActivity, findViewById(ViewIds.rlAds))
    }

    /**
     * A successful gallery result goes through the same path as the launching intent. The images
     * are replaced only if the result carries "imagesList".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            handleIncomingIntent(data!!)
        }
    }

    /**
     * initViews must run before loadSettingsIntoViews, because the lookup uses appWidgetId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.loadInterstitial(this)
        AdManager.displayBanner(this@PhotoWidgetEditActivity, findViewById(ViewIds.rlAds))
        initViews()
        loadSettingsIntoViews()
        setupClickListeners()
        handleIncomingIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("destroy", "call")
    }

    /**
     * When the storage request finishes, the gallery opens if the permissions are now held.
     * Otherwise the explanation dialog is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (PermissionDialog.hasPermissions(this, getStoragePermissions())) {
                startGalleryActivity(GalleryItem.getSelectedItems())
            } else {
                showStoragePermissionDialog(getString(com.cyvelia.widgetphotoframe.R.string.storage_per), getString(com.cyvelia.widgetphotoframe.R.string.storage_per_skip))
            }
        }
    }

    override fun onRotationSelected() {
       // Shows WidgetConfig.rotation as the rotation in degrees.
       findViewById<AppCompatTextView>(ViewIds.tvRotationDegree).text = (resources.getString(R.string.rotation_degree_is)) + " " + WidgetConfig.rotation.toString() + " degree"

    }

    /**
     * Callback from the mode dialog, which has already written WidgetConfig.mode.
     */
    override fun onModeSelected() {
        val tvModeType = findViewById<AppCompatTextView>(ViewIds.tvModeType)
        var title = ""
        // Mode 0 is shown as TreeMap, and only that mode shows the border row. Any other value is
        // shown as Hexagon.
        if (WidgetConfig.mode == 0) {
            title = getString(com.cyvelia.widgetphotoframe.R.string.current_mode_is) + " TreeMap"
            findViewById<LinearLayout>(ViewIds.llBorder).visibility = View.VISIBLE
        } else {
            title = getString(com.cyvelia.widgetphotoframe.R.string.current_mode_is) + " Hexagon"
            findViewById<LinearLayout>(ViewIds.llBorder).visibility = View.GONE
        }
        tvModeType.text = title
    }

    override fun getConsentListener(): CompleteCallback = this

     /**
      * Passed as the permission dialog's second action, so that button triggers nothing in this
      * activity.
      */
     private  object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) = Unit
    }

    /**
     * Any open permission dialog is dismissed first. The positive action opens the app settings
     * screen when the system advises no rationale, and requests the permissions again otherwise.
     */
    private fun showStoragePermissionDialog(imagePermission: String, imagePermissionSkip: String) {
        PermissionDialog.dismissDialog()
        PermissionDialog.showDialog(this, imagePermission, imagePermissionSkip,
            {
                if (!PermissionDialog.shouldShowRationale(this@PhotoWidgetEditActivity, getStoragePermissions())) {
                    this@PhotoWidgetEditActivity.openSettingScreen(permissionRequestCode)
                } else {
                    PermissionDialog.requestPermissions(this@PhotoWidgetEditActivity, getStoragePermissions(), permissionRequestCode)
                }
            },
            NoOpClickListener)
    }

    private fun saveWidgetSettings() {
        // Each image is copied with copyFile under the widget id, and the returned values are
        // joined with "  ,  " and no trailing separator. For example, three images give "a  ,  b
        // ,  c". loadSettingsIntoViews splits on this same separator.
        val imagePaths = buildString {
            selectedImages.forEachIndexed { index, image ->
                append(copyFile(image.path!!, appWidgetId.toString()))
                if (index < selectedImages.size - 1) {
                    append("  ,  ")
                }
            }
        }

        if (!settingsLoaded) {
            // First save for this widget: insert a new record with the widget's current size
            val widgetManager = AppWidgetManager.getInstance(this)
            val options = widgetManager.getAppWidgetOptions(appWidgetId)
            // In portrait the width uses the minimum width option and the height uses the maximum
            // height option. In landscape the code uses the maximum width and the minimum height.
            val widWidth = if (resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_PORTRAIT
            )
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
            else
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
            val widHeight = if (resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_PORTRAIT
            )
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            else
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)

            val model = WidgetInfoModel().apply {
                widId = appWidgetId
                imageList = imagePaths
                rotation = WidgetConfig.rotation
                mode = WidgetConfig.mode
                intervalMillis = WidgetConfig.intervalMillis
                space = findViewById<AppCompatSeekBar>(ViewIds.sbWhiteSpace).progress
                isFlipManually = findViewById<SwitchCompat>(ViewIds.swFlipManually).isChecked
                showLoading = findViewById<SwitchCompat>(ViewIds.swLoading).isChecked
                isActive = true
                this.widHeight = widHeight
                this.widWidth = widWidth
                // This call sets the activity's widgetName from the dialog's name, and the next
                // line reads widgetName, so the two lines must stay in this order.
                generateUniqueName(this@PhotoWidgetEditActivity.collectionName)
                collectionName = this@PhotoWidgetEditActivity.widgetName
                // A radius of -1 means rounded corners are off. loadSettingsIntoViews reads -1 the
                // same way to uncheck the switch and hide the radius row.
                radius = if (findViewById<SwitchCompat>(ViewIds.swRoundCorner).isChecked) {
                    findViewById<AppCompatSeekBar>(ViewIds.seekBar).progress
                } else {
                    -1
                }
            }
            PhotoWidgetDb.requireInstance().widgetInfoDao().insert(model)
        } else {
            // The update path rewrites only the listed columns. The stored size and collection
            // name are kept as they were first inserted.
            PhotoWidgetDb.requireInstance().widgetInfoDao().updateWidgetInfo(
                appWidgetId,
                imagePaths,
                if (findViewById<SwitchCompat>(ViewIds.swRoundCorner).isChecked) findViewById<AppCompatSeekBar>(ViewIds.seekBar).progress else -1,
                WidgetConfig.rotation,
                WidgetConfig.mode,
                findViewById<AppCompatSeekBar>(ViewIds.sbWhiteSpace).progress,
                WidgetConfig.intervalMillis,
                findViewById<SwitchCompat>(ViewIds.swFlipManually).isChecked,
                findViewById<SwitchCompat>(ViewIds.swLoading).isChecked
            )
            // Marks the row as clicked; updateWidgetInfo above stored the flip-manually switch.
            PhotoWidgetDb.requireInstance().widgetInfoDao().updateClick(appWidgetId, true)
        }

        val resultIntent = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            action = updateAction
        }
        setResult(RESULT_OK, resultIntent)

        // An explicit broadcast to the PhotoWidgetData receiver, carrying updateAction and the
        // widget id.
        val broadcastIntent = Intent(this, PhotoWidgetData::class.java).apply {
            action = updateAction
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        sendBroadcast(broadcastIntent)
        // This later setResult replaces the one above, so the launching intent is the result
        // returned to the caller.
        setResult(RESULT_OK, intent)

        finish()
    }

    /**
     * The tutorial icon is looked up with a safe call, so a layout without ivTutorial still works.
     */
    private fun setupClickListeners() {
        findViewById<CardView>(ViewIds.btnUpdate).setOnClickListener { validateAndSave() }
        findViewById<AppCompatImageView>(ViewIds.ivBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(ViewIds.llGallery).setOnClickListener { checkStorageAndOpenGallery() }
        findViewById<LinearLayout>(ViewIds.llRotation).setOnClickListener {
            showRotationDialog(this)
        }
        findViewById<LinearLayout>(ViewIds.llMode).setOnClickListener {
            showModeDialog(this)
        }
        findViewById<LinearLayout>(ViewIds.llInterval).setOnClickListener {
            showIntervalDialog(this)
        }
        findViewById<ImageView>(ViewIds.ivTutorial)?.setOnClickListener {
            startActivity(Intent(this@PhotoWidgetEditActivity, TutorialActivity::class.java))
        }
    }

    // Stores in widgetName a collection name not yet used, appending "(count)" while the name is taken
    private fun generateUniqueName(base: String) {
        // Worked case: "Trip" already exists with copyNameCount 1, so "Trip(1)" is tried. If
        // "Trip(1)" is free, the "Trip" row's count becomes 2 and "Trip(1)" is used. If it is
        // taken, the method recurses with base "Trip(1)" and may produce a name like "Trip(1)(n)".
        val existing = PhotoWidgetDb.requireInstance().widgetInfoDao().findByCollectionName(base)
        if (existing == null) {
            widgetName = base
        } else {
            val newName = "$base(${existing.copyNameCount})"
            if (PhotoWidgetDb.requireInstance().widgetInfoDao().findByCollectionName(newName) == null) {
                PhotoWidgetDb.requireInstance().widgetInfoDao().updateCopyNameCount(existing.widId, existing.copyNameCount + 1)
                widgetName = newName
            } else {
                generateUniqueName(newName)
            }
        }
    }

    private fun loadSettingsIntoViews() {
        // The lookup returns null for a widget with no saved record, which leads to the defaults
        // branch below.
        widgetSettings = PhotoWidgetDb.requireInstance().widgetInfoDao().findById(appWidgetId)
        widgetSettings?.let { settings ->
            findViewById<SwitchCompat>(ViewIds.swFlipManually).isChecked = settings.isFlipManually
            findViewById<SwitchCompat>(ViewIds.swLoading).isChecked = settings.showLoading
            // Copying the stored interval into WidgetConfig keeps it when saving without reopening
            // the interval dialog.
            WidgetConfig.intervalMillis = settings.intervalMillis
            // Any interval not listed here, including 0, shows the current interval label.
            findViewById<AppCompatTextView>(ViewIds.tvIntervalSeconds).text = when (WidgetConfig.intervalMillis) {
                5000L -> getString(R.string.flip_images_interval) + " " + getString(R.string.five_sec)
                10000L -> getString(R.string.flip_images_interval) + " " + getString(R.string.ten_sec)
                20000L -> getString(R.string.flip_images_interval) + " " + getString(R.string.twenty_sec)
                30000L -> getString(R.string.flip_images_interval) + " " + getString(R.string.thirty_sec)
                60000L -> getString(R.string.flip_images_interval) + " " + getString(R.string.one_min)
                300000L -> getString(R.string.flip_images_interval) + " " + getString(R.string.five_min)
                0L -> WidgetConfig.intervalLabel
                else -> WidgetConfig.intervalLabel
            }
            findViewById<AppCompatTextView>(ViewIds.tvPhotoSpacing).text =
                "${getString(R.string.current_spacing)} ${settings.space} %"
            // The saved spacing is restored on the seek bar that the save reads as space.
            findViewById<AppCompatSeekBar>(ViewIds.sbWhiteSpace).progress = settings.space
            // Restored into WidgetConfig for the same reason as the interval, since the save reads
            // WidgetConfig.mode.
            WidgetConfig.mode = settings.mode
            // Same mode rule as onModeSelected: 0 shows the border row, any other value hides it.
            findViewById<AppCompatTextView>(ViewIds.tvModeType).text = if (settings.mode == 0) {
                findViewById<LinearLayout>(ViewIds.llBorder).visibility = View.VISIBLE
                "${getString(R.string.current_mode_is)} ${getString(R.string.treemap)}"
            } else {
                findViewById<LinearLayout>(ViewIds.llBorder).visibility = View.GONE
                "${getString(R.string.current_mode_is)} ${getString(R.string.hexa)}"
            }
            // Setting this here makes later saves of this widget update the row instead of
            // inserting a new one.
            settingsLoaded = true
            if (settings.radius == -1) {
                findViewById<SwitchCompat>(ViewIds.swRoundCorner).isChecked = false
                findViewById<LinearLayout>(ViewIds.rlRadius).visibility = View.GONE
            } else {
                findViewById<SwitchCompat>(ViewIds.swRoundCorner).isChecked = true
                findViewById<AppCompatSeekBar>(ViewIds.seekBar).progress = settings.radius
                findViewById<LinearLayout>(ViewIds.rlRadius).visibility = View.VISIBLE
            }
            // Each path gets its list position as its index. For example, "a  ,  b" becomes (a, 0)
            // and (b, 1).
            settings.imageList!!.split("  ,  ").forEachIndexed { index, path ->
                selectedImages.add(FinalImageModel(path, index))
            }
        } ?: run {
            // With no record, the interval label stays as initViews set it, the mode is reset to
            // 0, and the spacing text shows the seek bar's current value.
            findViewById<AppCompatTextView>(ViewIds.tvIntervalSeconds).text = WidgetConfig.intervalLabel
            WidgetConfig.mode = 0
            findViewById<AppCompatTextView>(ViewIds.tvModeType).text =
                "${getString(R.string.current_mode_is)} TreeMap"
            findViewById<AppCompatTextView>(ViewIds.tvPhotoSpacing).text =
                "${getString(R.string.current_spacing)} ${findViewById<AppCompatSeekBar>(ViewIds.sbWhiteSpace).progress} %"
        }
        // This runs in both branches, so WidgetConfig.rotation is always reset here, to 0 when
        // there is no record.
        updateRotationText()

        // Reads the radius seek bar after the stored radius may have been applied above, so the
        // label matches the bar.
        findViewById<AppCompatTextView>(ViewIds.tvCornerRadius).text =
            "${resources.getString(R.string.current_corner_radius_is)} ${findViewById<AppCompatSeekBar>(ViewIds.seekBar).progress} %"
    }

    /**
     * Without the "imagesList" extra, the current selection is left as it is.
     */
    private fun loadImagesFromIntent(intent: Intent) {
        if (intent.hasExtra("imagesList")) {
            selectedImages.clear()
            val images = intent.getParcelableArrayListExtra<FinalImageModel>("imagesList")
            selectedImages.addAll(images!!)
        }
    }

    /**
     * Called both from onCreate and after a gallery result. The seek bar and switch listeners are
     * set again each time, and each new listener replaces the previous one.
     */
    private fun handleIncomingIntent(intent: Intent) {
        loadImagesFromIntent(intent)
        updateSelectedImagesText()
        setupSeekBarListeners()
    }

    /**
     * The current selection goes to the gallery both as an extra and through the shared
     * GallerySelectionHolder. The holder is filled before the activity starts, and hasSelection
     * records whether a set was passed.
     */
    private fun startGalleryActivity(selected: Set<GalleryItem>?) {
        Intent(this, GalleryActivity::class.java).apply {
            putExtra("widgetIdIntent", appWidgetId)
            putExtra("imagesList", selectedImages)
            GallerySelectionHolder.getInstance().selected = selected
            GallerySelectionHolder.getInstance().hasSelection = selected != null
            startActivityForResult(this, galleryRequestCode)
        }
    }

    /**
     * If storage permission is missing, the system request goes out directly. The outcome arrives
     * in onRequestPermissionsResult.
     */
    private fun checkStorageAndOpenGallery() {
        if (PermissionDialog.hasPermissions(this, getStoragePermissions())) {
            startGalleryActivity(GalleryItem.getSelectedItems())
        } else {
            PermissionDialog.requestPermissions(this, getStoragePermissions(), permissionRequestCode)
        }
    }

    private fun validateAndSave() {
        // With no images, the activity shows a toast and saves nothing.
        if (selectedImages.isNotEmpty()) {
            // A new widget first asks for a collection name. The save then happens in onCollectionNamed.
            if (!settingsLoaded) {
                showCollectionNameDialog(this)
            } else {
                saveWidgetSettings()
            }
        } else {
            showToast(getString(R.string.select_images), true)
        }
    }

    private fun setupSeekBarListeners() {
        // Only toggles whether the radius row is visible. The save reads the switch state itself
        // to decide between the radius and -1.
        findViewById<SwitchCompat>(ViewIds.swRoundCorner).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(ViewIds.rlRadius).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.rlRadius).visibility = View.GONE
            }
        }
        findViewById<AppCompatSeekBar>(ViewIds.seekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<AppCompatTextView>(ViewIds.tvCornerRadius).text =
                        resources.getString(R.string.current_corner_radius_is) + " " + progress + " %"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        findViewById<AppCompatSeekBar>(ViewIds.sbWhiteSpace).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    findViewById<AppCompatTextView>(ViewIds.tvPhotoSpacing).text =
                        "${getString(R.string.current_spacing)} $progress %"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
    }

    private fun updateRotationText() {
        // With no stored record the rotation defaults to 0. The value is also written to
        // WidgetConfig.rotation, which the save reads.
        val rotation = widgetSettings?.rotation ?: 0
        WidgetConfig.rotation = rotation
        findViewById<AppCompatTextView>(ViewIds.tvRotationDegree)
            .text = "${resources.getString(R.string.rotation_degree_is)} $rotation degree"
    }

    private fun updateSelectedImagesText() {
        // The label is capped at 10. For example, 1 shows "1 image selected", 4 shows "4 images
        // selected" and 12 shows "10 images selected". An empty list leaves the text unchanged.
        if (selectedImages.isNotEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.tvSelectedImages).text =
                if (selectedImages.size == 1) "${selectedImages.size} image selected"
                else if (selectedImages.size > 10) "10 images selected"
                else "${selectedImages.size} images selected"
        }
    }

    private fun initViews() {
        findViewById<ImageView>(ViewIds.ivTutorial)?.visibility = View.VISIBLE
        // Resets the shared interval to 0 with the "Interval off" label. loadSettingsIntoViews may
        // then overwrite it from the stored record.
        WidgetConfig.intervalMillis = 0
        WidgetConfig.intervalLabel = "Interval off"
        // Rounded corners start switched on with the radius row visible. A stored radius of -1
        // turns them off later.
        findViewById<SwitchCompat>(ViewIds.swRoundCorner).isChecked = true
        findViewById<LinearLayout>(ViewIds.rlRadius).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.ivNext).visibility = View.GONE

        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)!!
        }
        // This extra marks an existing widget being edited. It overrides the id read above and
        // relabels the button as update.
        if (intent.hasExtra("pass_model")) {
            appWidgetId = intent.getIntExtra("pass_model", 0)
            findViewById<AppCompatTextView>(ViewIds.tvCreateUpdate).text = getString(R.string.update)
        }
        Logger.log("widid: ", ":$appWidgetId")
        findViewById<AppCompatTextView>(ViewIds.tvToolbarTitle).setText(R.string.wid_setting)
    }

}
