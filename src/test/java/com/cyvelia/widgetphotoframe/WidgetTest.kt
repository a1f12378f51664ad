/*
 * Exercises photo widgets from the configure screen through the provider, the database, the
 * saved-widget list and the photo folders. Widgets are created through Robolectric's
 * AppWidgetManager shadow and configured and saved with the helpers below. Each is then checked in
 * three places: the row the DAO holds, the view the shadow inflates from the widget's last
 * RemoteViews, and the widget's folder under WidgetConfig.tempDir holding copied photos. Each test
 * starts with a freshly opened database and granted storage permission, and stops every flip timer
 * left in WidgetConfig.timers afterwards. New widgets are expected to get ids 1, 2, 3 in creation
 * order.
 */
package com.cyvelia.widgetphotoframe

import ad.display.PermissionDialog
import ad.display.WidgetConfig
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.common.module.storage.AppPref
import com.cyvelia.widgetphotoframe.activities.CollectionActivity
import com.cyvelia.widgetphotoframe.activities.PhotoWidgetEditActivity
import com.cyvelia.widgetphotoframe.datalayers.model.FinalImageModel
import com.cyvelia.widgetphotoframe.widgetdata.PhotoWidgetData
import com.cyvelia.widgetphotoframe.widgetdata.UpdateTask
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)
    /**
     * A getter, so each use asks the instance opened by the latest setUp rather than one closed
     * earlier.
     */
    private val dao get() = PhotoWidgetDb.requireInstance().widgetInfoDao()
    /**
     * Granted in setUp; the gallery test denies them to reach the permission dialog.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        // Closes and clears the shared instance before init opens it again, so each test works on
        // its own database.
        PhotoWidgetDb.instance?.close()
        PhotoWidgetDb.instance = null
        PhotoWidgetDb.init(app)
        shadowOf(app).grantPermissions(*storage)
    }

    /**
     * Each saved widget's timer is passed to ignoreInterval; the keys are copied to a list first,
     * so the map can change while the loop goes on.
     */
    @After
    fun stopTimers() = WidgetConfig.timers.keys.toList().forEach(WidgetConfig::ignoreInterval)

    /**
     * One second on the main looper runs the saves, broadcasts and widget updates the code posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The home screen adds a widget and opens its configure screen with three photos from the gallery. */
    private fun configure(): Activity {
        // createWidget hands out the next widget id, starting at 1 in each test.
        val id = shadowOf(manager).createWidget(PhotoWidgetData::class.java, R.layout.widget_photo)
        manager.updateAppWidgetOptions(id, Bundle().apply {
            // Min width 120 and max height 90 are the values the saved row is expected to hold as
            // widWidth and widHeight.
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 120)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 90)
        })
        // The imagesList extra carries three photos, as if they were picked in the gallery.
        val intent = Intent(app, PhotoWidgetEditActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("imagesList", photos())
        return Robolectric.buildActivity(PhotoWidgetEditActivity::class.java, intent).setup().get()
    }

    private fun photos() = ArrayList((0..2).map { i ->
        val file = File(app.cacheDir, "p$i.jpg")
        // Each photo is a real 8 by 6 JPEG in the cache folder, so copying it into the widget's
        // folder has a file to read.
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        FinalImageModel(file.path, i)
    })

    private fun pick(activity: Activity, row: Int, option: Int) {
        activity.findViewById<View>(row).performClick()
        // The option is clicked in the dialog the row just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
    }

    /**
     * Clicks update, types the name into the dialog it opens, saves and idles; the dialog is
     * returned so a test can read its error or try another name.
     */
    private fun save(edit: Activity, name: String): Dialog {
        edit.findViewById<View>(R.id.btnUpdate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtColName).setText(name)
        dialog.findViewById<View>(R.id.tvSave).performClick()
        idle()
        return dialog
    }

    private fun removeFromHomeScreen(id: Int) {
        // The explicit class sends the delete broadcast to this provider alone.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, PhotoWidgetData::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        idle()
    }

    /**
     * The view Robolectric inflated from the last RemoteViews set for that widget.
     */
    private fun view(id: Int) = shadowOf(manager).getViewFor(id)

    /** Garden (widget 1) was removed from the home screen, Beach (widget 2) is on it. */
    private fun list(): Activity {
        save(configure(), "Garden")
        save(configure(), "Beach")
        // Widget 1 is removed after both are saved, so its row remains but inactive.
        removeFromHomeScreen(1)
        // Idling lets the list load its rows before a test reads them.
        return Robolectric.buildActivity(CollectionActivity::class.java).setup().get().also { idle() }
    }

    /** A photo of widget 11, whose folder name holds widget 1's id. */
    private fun widget11Photo() = File(WidgetConfig.tempDir, "11/p.jpg").apply { parentFile!!.mkdirs(); writeText("x") }

    /**
     * The !! fails the test when no row is bound at that adapter position.
     */
    private fun row(list: Activity, position: Int) =
        list.findViewById<RecyclerView>(R.id.rvCollection).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun configureScreenSavesTheWidgetAndDrawsIt() {
        val edit = configure()
        pick(edit, R.id.llMode, R.id.rbHexa)
        assertEquals(app.getString(R.string.current_mode_is) + " Hexagon", edit.findViewById<TextView>(R.id.tvModeType).text.toString())
        pick(edit, R.id.llInterval, R.id.rbFiveMin)
        // A name of only spaces counts as empty: the dialog shows please_type and nothing is
        // saved.
        val dialog = save(edit, "  ")
        assertEquals(app.getString(R.string.please_type), dialog.findViewById<EditText>(R.id.edtColName).error.toString())
        assertNull(dao.findById(1))
        dialog.findViewById<EditText>(R.id.edtColName).setText("Trip")
        dialog.findViewById<View>(R.id.tvSave).performClick()
        idle()
        val saved = dao.findById(1)!!
        // Hexagon is stored as mode 1, five minutes as 5 × 60 × 1000 = 300000 ms, and the size
        // comes from configure().
        assertEquals(listOf("Trip", 1, 300000L, 120, 90), listOf(saved.collectionName, saved.mode, saved.intervalMillis, saved.widWidth, saved.widHeight))
        // Paths are joined by a spaced comma; all three copies must sit in the widget's folder
        // named 1, not at their cache paths.
        assertEquals(3, saved.imageList.split("  ,  ").count { File(it).parent == File(WidgetConfig.tempDir, "1").path })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
        // Saving draws the first photo, hides the empty label and starts the widget's flip timer.
        assertNotNull(view(1).findViewById<ImageView>(R.id.ivWidgetFrame).drawable)
        assertEquals(View.GONE, view(1).findViewById<View>(R.id.tvWidgetEmpty).visibility)
        assertNotNull(WidgetConfig.timers[1])
    }

    @Test
    fun photosComeFromTheGalleryBehindTheStoragePermission() {
        shadowOf(app).denyPermissions(*storage)
        val edit = Robolectric.buildActivity(PhotoWidgetEditActivity::class.java).setup().get()
        edit.findViewById<View>(R.id.llGallery).performClick()
        // Grant results -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED: a denial shows the
        // permission dialog, and a grant opens the gallery for a result.
        edit.onRequestPermissionsResult(3333, storage, intArrayOf(-1, -1))
        assertTrue(PermissionDialog.dialog!!.isShowing)
        shadowOf(app).grantPermissions(*storage)
        edit.onRequestPermissionsResult(3333, storage, intArrayOf(0, 0))
        val gallery = shadowOf(edit).nextStartedActivityForResult
        // The gallery's result carries the picked photos in the same extra configure() uses; three
        // files give the count 3.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().putExtra("imagesList", photos()))
        assertEquals("3 images selected", edit.findViewById<TextView>(R.id.tvSelectedImages).text.toString())
    }

    @Test
    fun editingAnExistingWidgetShowsItsIntervalAndUpdatesIt() {
        val first = configure()
        pick(first, R.id.llInterval, R.id.rbFiveMin)
        save(first, "Trip")
        // pass_model carries the id of the saved widget to edit, here 1.
        val edit = Robolectric.buildActivity(PhotoWidgetEditActivity::class.java,
            Intent(app, PhotoWidgetEditActivity::class.java).putExtra("pass_model", 1)).setup().get()
        assertEquals(app.getString(R.string.flip_images_interval) + " " + app.getString(R.string.five_min),
            edit.findViewById<TextView>(R.id.tvIntervalSeconds).text.toString())
        // Turning on manual flip and updating saves straight away and shows the widget's next
        // button.
        edit.findViewById<View>(R.id.swFlipManually).performClick()
        edit.findViewById<View>(R.id.btnUpdate).performClick()
        idle()
        assertTrue(edit.isFinishing)
        assertTrue(dao.findById(1)!!.isFlipManually)
        assertEquals(View.VISIBLE, view(1).findViewById<View>(R.id.tvWidgetNext).visibility)
    }

    @Test
    fun aNameInUseGetsTheNextCopyCount() {
        // The widget ids 1 to 3 follow the order of saving, so each later Trip finds the name
        // taken and gets the next count.
        val names = (1..3).map { save(configure(), "Trip"); dao.findById(it)!!.collectionName }
        assertEquals(listOf("Trip", "Trip(1)", "Trip(2)"), names)
    }

    @Test
    fun listShowsActiveFirstAndOpensItsSettings() {
        val list = list()
        // Beach, saved second but still on the home screen, is listed before Garden, which is
        // inactive.
        assertEquals("Beach", row(list, 0).findViewById<TextView>(R.id.tvCollectionName).text.toString())
        assertEquals(app.getString(R.string.inactive), row(list, 1).findViewById<TextView>(R.id.tvActiveStatus).text.toString())
        row(list, 0).findViewById<View>(R.id.tvAddUpdate).performClick()
        // The edit button starts the configure screen for a result, carrying that row's widget id.
        assertEquals(2, shadowOf(list).nextStartedActivityForResult.intent.getIntExtra("pass_model", 0))
    }

    @Test
    fun deletingRefusesAnActiveWidgetAndRemovesAnInactiveOneAfterConfirm() {
        val list = list()
        row(list, 0).findViewById<View>(R.id.ivDeleteColl).performClick()
        // The active row refuses deletion with a toast.
        assertEquals(app.getString(R.string.wid_active), ShadowToast.getTextOfLatestToast())
        row(list, 1).findViewById<View>(R.id.ivDeleteColl).performClick()
        // The inactive row only opens a confirm dialog; its row stays until yes is tapped.
        assertNotNull(dao.findById(1))
        val other = widget11Photo()
        val empty = File(WidgetConfig.tempDir, "12").apply { mkdirs() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes).performClick()
        assertNull(dao.findById(1))
        // Confirming removes the row and folder 1 but leaves folder 11, the empty folder 12 and
        // widget 2's three photos.
        assertFalse(File(WidgetConfig.tempDir, "1").exists())
        assertTrue(other.exists() && empty.exists())
        assertEquals(3, File(WidgetConfig.tempDir, "2").list()!!.size)
    }

    @Test
    fun pinningAnInactiveWidgetCopiesItToTheNewWidget() {
        // With pinning supported, the add button asks the launcher to pin a new widget.
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        val list = list()
        val other = widget11Photo()
        val empty = File(WidgetConfig.tempDir, "12").apply { mkdirs() }
        row(list, 1).findViewById<View>(R.id.ivAddColl).performClick()
        // The launcher's pin dialog covers the list while the widget is added.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list)
        idle()
        // The pinned widget takes id 3, the next one after Garden and Beach.
        val pinned = dao.findById(3)!!
        assertTrue(pinned.isActive)
        assertEquals("Garden", pinned.collectionName)
        // Garden's settings move to widget 3 with each photo copied into folder 3; the old row and
        // folder 1 go, while folders 11 and 12 stay.
        assertTrue(pinned.imageList.split("  ,  ").all { File(it).parentFile!!.name == "3" && File(it).exists() })
        assertNull(dao.findById(1))
        assertFalse(File(WidgetConfig.tempDir, "1").exists())
        assertTrue(other.exists() && empty.exists())
        assertNotNull(view(3).findViewById<ImageView>(R.id.ivWidgetFrame).drawable)
        assertTrue(list.isFinishing)
        // The preference records that pinning was supported.
        assertTrue(AppPref.getInstance().sharedPreferences.getBoolean("IS_SUPPORT_ADD_WID", false))
    }

    @Test
    fun withoutPinningTheManualAddDialogShows() {
        val list = list()
        row(list, 1).findViewById<View>(R.id.ivAddColl).performClick()
        // Without pinning support, the add button shows a dialog with an OK button and records the
        // lack of support in a preference.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk))
        assertTrue(AppPref.getInstance().sharedPreferences.getBoolean("IS_NOT_SUPPORT_ADD_WID", false))
    }

    @Test
    fun widgetWithoutSettingsOpensItsConfigureScreen() {
        val id = shadowOf(manager).createWidget(PhotoWidgetData::class.java, R.layout.widget_photo)
        // The empty label of a widget with no saved row starts the configure screen for that
        // widget's id.
        view(id).findViewById<View>(R.id.tvWidgetEmpty).performClick()
        assertEquals(id, shadowOf(app).nextStartedActivity.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun manualFlipMovesOnAndSkipsTheNextShortTick() {
        val edit = configure()
        pick(edit, R.id.llInterval, R.id.rbTenSec)
        edit.findViewById<View>(R.id.swFlipManually).performClick()
        edit.findViewById<View>(R.id.swLoading).performClick()
        save(edit, "Trip")
        // Next moves to the second photo, index 1, and marks the move in isNextOrPre.
        view(1).findViewById<View>(R.id.tvWidgetNext).performClick()
        idle()
        assertEquals(1, dao.findById(1)!!.visibleItem)
        assertTrue(dao.findById(1)!!.isNextOrPre)
        // Runs one flip of widget 1 directly, as its timer would, with the provider, the id and an
        // intent holding the id, then idles so the database write lands.
        val tick = { UpdateTask(Handler(Looper.getMainLooper()), WidgetConfig.timers[1]!!, PhotoWidgetData(), 1, app,
            Intent().putExtra("appWidgetId", 1)).run(); idle() }
        // The first tick after a manual move is skipped and leaves index 1; the next one flips to
        // index 2.
        tick()
        assertEquals(1, dao.findById(1)!!.visibleItem)
        tick()
        assertEquals(2, dao.findById(1)!!.visibleItem)
    }

    @Test
    fun resizingStoresTheSizeAndRemovingLeavesItInactive() {
        val edit = configure()
        pick(edit, R.id.llInterval, R.id.rbTenSec)
        save(edit, "Trip")
        // A new size from the launcher is stored in the widget's row, 250 by 110.
        manager.updateAppWidgetOptions(1, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110)
        })
        assertEquals(listOf(250, 110), dao.findById(1)!!.let { listOf(it.widWidth, it.widHeight) })
        // Removing the widget from the home screen keeps its row but marks it inactive and drops
        // its flip timer.
        removeFromHomeScreen(1)
        assertFalse(dao.findById(1)!!.isActive)
        assertNull(WidgetConfig.timers[1])
    }
}
