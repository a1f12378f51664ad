/*
 * Drives the photo picker under Robolectric. Each test writes small JPEGs into external storage,
 * opens the widget configure screen, taps its gallery entry and builds the activity that screen
 * started. It then taps folder and photo rows and reads the paths that Next hands back. setUp
 * rebuilds the widget database, the file provider and the media-store stub before each test.
 * Results reach the settings screen through receiveResult, the way Android hands back an activity
 * result. Rows are looked up only after a short looper idle, and settle gives background loads
 * time to post their results.
 */
package com.cyvelia.widgetphotoframe

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import ad.display.WidgetConfig
import com.cyvelia.widgetphotoframe.activities.ImageEditActivity
import com.cyvelia.widgetphotoframe.activities.PhotoWidgetEditActivity
import com.cyvelia.widgetphotoframe.datalayers.model.FinalImageModel
import com.cyvelia.widgetphotoframe.gallery.GalleryActivity
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.PhotoWidgetDb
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.media.MediaStoreStub
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * findViewHolderForAdapterPosition only finds bound holders, so the tapped rows must be laid out
 * on the screen the height qualifier sets.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
class GalleryTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Photos are written under this folder, and the media-store stub answers queries from the same
     * folder.
     */
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // The singleton is closed and cleared before init, so each test starts on a new database
        // instead of the earlier test's instance.
        PhotoWidgetDb.instance?.close()
        PhotoWidgetDb.instance = null
        PhotoWidgetDb.init(app)
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The provider is created from the app's manifest entry for this authority, since
        // Robolectric does not start providers itself.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("com.cyvelia.widgetphotoframe.provider", PackageManager.GET_META_DATA)!!)
        MediaStoreStub.folder = root
        Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
        // The cropper reads this cached maximum texture size instead of asking EGL, which
        // Robolectric lacks.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize")
            .apply { isAccessible = true }.setInt(null, 4096)
    }

    @Test
    fun galleryReturnsPicksInOrderToWidgetSettings() {
        val camera = photos("DCIM/Camera", 3, Color.BLUE)
        // An age of 10 makes the trip photos 10 to 12 minutes older than the camera photos.
        val trips = photos("Pictures/Trips", 3, Color.RED, 10)
        val settings = settings()
        val gallery = gallery(settings)
        // There is one folder row for each directory written above.
        assertEquals(2, gallery.findViewById<RecyclerView>(R.id.rvFolderView).adapter!!.itemCount)
        assertNotNull(row(gallery, R.id.rvFolderView, 1).findViewById<ImageView>(R.id.ivGalleryPlaceholder).drawable)
        // Row 1 of the first grid is camera[1]; the next tap switches the grid to the Trips
        // folder.
        row(gallery, R.id.rvImageView, 1).performClick()
        row(gallery, R.id.rvFolderView, 1).performClick()
        settle()
        // trips[1] is not picked, so its badge is empty.
        assertEquals("", row(gallery, R.id.rvImageView, 1).findViewById<TextView>(R.id.tvSelectionCount).text.toString())
        row(gallery, R.id.rvImageView, 2).performClick()
        row(gallery, R.id.rvImageView, 0).performClick()
        // The count spans both folders: one camera pick plus two trip picks.
        assertEquals("3 Images Selected", text(gallery, R.id.tvCount))
        // Paths come back in tap order, not grid order: trips[2] was tapped before trips[0].
        assertEquals(listOf(camera[1], trips[2], trips[0]), next(gallery))
        shadowOf(settings).receiveResult(gallery.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        assertEquals("3 images selected", text(settings, R.id.tvSelectedImages))

        // Opened again, the grid marks the earlier picks and a tap on one unpicks it.
        val again = gallery(settings)
        // The earlier first pick shows its place in the pick order.
        assertEquals("1", row(again, R.id.rvImageView, 1).findViewById<TextView>(R.id.tvSelectionCount).text.toString())
        row(again, R.id.rvImageView, 1).performClick()
        // Unpicking the first pick leaves the other two in their old order.
        assertEquals(listOf(trips[2], trips[0]), next(again))
    }

    @Test
    fun emptyMediaStoreShowsTheEmptyView() {
        val gallery = gallery(settings())
        // No photos were written, so the empty view shows and the progress bar is hidden once
        // loading ends.
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.llEmptyViewMain).visibility)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.pbProgress).visibility)
    }

    @Test
    fun eleventhPickRefusedAndUnpicksLeaveTheRestInOrder() {
        // Eleven photos is one more than the ten the gallery accepts.
        val paths = photos("DCIM/Camera", 11, Color.GREEN)
        val gallery = gallery(settings())
        // The eleventh tap is refused with a toast, and the count stays at 10.
        repeat(11) { row(gallery, R.id.rvImageView, it).performClick() }
        assertEquals(app.getString(R.string.max_image_reached), ShadowToast.getTextOfLatestToast())
        assertEquals("10 Images Selected", text(gallery, R.id.tvCount))
        // Grid row n holds paths[n], because newer files sort first. This tap unpicks paths[3],
        // and the strip delete below removes paths[0].
        row(gallery, R.id.rvImageView, 3).performClick()
        row(gallery, R.id.rvSelectedImages, 0).findViewById<View>(R.id.ivDelete).performClick()
        assertEquals("8 Images Selected", text(gallery, R.id.tvCount))
        assertEquals(paths.slice(listOf(1, 2, 4, 5, 6, 7, 8, 9)), next(gallery))
    }

    @Test
    fun nextAfterClearAsksForPhotos() {
        photos("DCIM/Camera", 2, Color.GREEN)
        val gallery = gallery(settings())
        row(gallery, R.id.rvImageView, 0).performClick()
        // Clear empties the picks and hides the bottom strip. Next then only shows a toast and
        // leaves the gallery open.
        gallery.findViewById<View>(R.id.tvClear).performClick()
        gallery.findViewById<View>(R.id.ivNext).performClick()
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.llBottom).visibility)
        assertEquals(app.getString(R.string.select_images), ShadowToast.getTextOfLatestToast())
        assertFalse(gallery.isFinishing)
    }

    @Test
    fun deniedStorageShowsPermissionDialog() {
        val settings = settings()
        settings.findViewById<View>(R.id.llGallery).performClick()
        val request = shadowOf(settings).lastRequestedPermission
        // The result answers every requested permission with PERMISSION_DENIED, one entry for
        // each.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The only activity started is the permission request itself; nothing opens after the
        // denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings).nextStartedActivity.action)
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun editCropsRotatesFiltersAndReplacesPick() {
        val paths = photos("DCIM/Camera", 2, Color.rgb(200, 100, 40))
        val gallery = gallery(settings())
        row(gallery, R.id.rvImageView, 0).performClick()
        row(gallery, R.id.rvImageView, 1).performClick()
        // Strip position 1 is the second pick, paths[1].
        row(gallery, R.id.rvSelectedImages, 1).findViewById<View>(R.id.ivEditImage).performClick()
        val request = shadowOf(gallery).nextStartedActivityForResult
        // The editor is built from the intent the gallery started for a result.
        val edit = Robolectric.buildActivity(ImageEditActivity::class.java, request.intent).setup().get()
        settle()
        // After the rotate, the 48×36 photo must come back taller than it is wide.
        edit.findViewById<View>(R.id.ivRotate).performClick()
        edit.findViewById<View>(R.id.ivNext).performClick()
        assertEquals(16, edit.findViewById<RecyclerView>(R.id.rvFilter).adapter!!.itemCount)
        // Filter 3 is expected to invert the colours.
        row(edit, R.id.rvFilter, 3).performClick()
        edit.findViewById<View>(R.id.ivNext).performClick()
        val saved = shadowOf(edit).resultIntent.getStringExtra("imagePath")!!
        assertTrue(saved.startsWith(WidgetConfig.tempDir))
        val options = BitmapFactory.Options()
        val bitmap = BitmapFactory.decodeFile(saved, options)
        assertEquals("image/jpeg", options.outMimeType)
        assertTrue(bitmap.height > bitmap.width)
        val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // Each channel is rounded to the nearest multiple of 5 to absorb JPEG drift, so 57 gives
        // 59 / 5 * 5 = 55. The expected values are 255 minus each source channel: 200, 100 and 40
        // become 55, 155 and 215.
        assertEquals(listOf(55, 155, 215), listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)).map { (it + 2) / 5 * 5 })
        shadowOf(gallery).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.pbProgress).visibility)
        // The edited file replaces the second pick in place.
        assertEquals(listOf(paths[0], saved), next(gallery))
    }

    private fun photos(dir: String, count: Int, colour: Int, age: Int = 0) = (0 until count).map { n ->
        val file = File(root, "$dir/IMG_$n.jpg").apply { parentFile!!.mkdirs() }
        FileOutputStream(file).use {
            Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        // Photo n is (age + n) minutes older than the fixed base time, so n = 0 is the newest.
        file.setLastModified(1_700_000_000_000L - (age + n) * 60_000L)
        file.path
    }

    /**
     * Opens the settings screen the way the launcher does for widget 5.
     */
    private fun settings() = Robolectric.buildActivity(PhotoWidgetEditActivity::class.java,
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get()

    private fun gallery(settings: Activity): Activity {
        // With storage granted, the gallery entry starts GalleryActivity directly; the denial test
        // skips this helper.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        settings.findViewById<View>(R.id.llGallery).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun next(gallery: Activity): List<String?> {
        gallery.findViewById<View>(R.id.ivNext).performClick()
        // Next must finish with RESULT_OK. The helper returns the paths in the imagesList extra,
        // in order.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        return shadowOf(gallery).resultIntent.getParcelableArrayListExtra<FinalImageModel>("imagesList")!!.map { it.path }
    }

    private fun row(activity: Activity, list: Int, position: Int): View {
        // Idling 100 ms lets the RecyclerView bind its rows first. The !! fails when the row is
        // still unbound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Runs 20 rounds of a real 50 ms sleep followed by a main-looper idle, about one second in
     * all.
     */
    private fun settle() = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
