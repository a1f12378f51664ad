/*
 * Lets the user pick up to ten photos from device folders and returns them, in pick order, under
 * the "imagesList" extra of the activity result. On create it restores any picks passed in and
 * asks MediaLoader for folder rows. onFolderCursorLoaded turns those rows into the folder list and
 * has FolderLoader load the first folder, whose images arrive in onImagesLoaded and fill the grid.
 * selectedImages and selectedIds are kept parallel, index for index, and syncSelectionState copies
 * their state onto the grid entries after each load or removal. onEditClick sends one pick to
 * ImageEditActivity, and onActivityResult puts the edited file back at the same index.
 */
package com.cyvelia.widgetphotoframe.gallery

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.CompleteCallback
import ad.display.AdManager
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.activities.ImageEditActivity
import com.cyvelia.widgetphotoframe.activities.PurchaseConsentActivity
import com.cyvelia.widgetphotoframe.datalayers.model.FinalImageModel
import com.cyvelia.widgetphotoframe.gallery.adapter.FolderAdapter
import com.cyvelia.widgetphotoframe.gallery.adapter.PhotoAdapter
import com.cyvelia.widgetphotoframe.gallery.adapter.SelectedAdapter
import com.cyvelia.widgetphotoframe.gallery.listener.GalleryListener
import kotlinx.android.synthetic.main.activity_gallery.*
import java.io.File
import java.util.Collections

class GalleryActivity : PurchaseConsentActivity(), MediaLoader.MediaLoadListener,
    FolderLoader.FolderLoadListener, GalleryListener, CompleteCallback {

    /**
     * Images of the currently loaded folder, shown by the grid; cleared and refilled on every
     * onImagesLoaded.
     */
    private val allImages = ArrayList<GalleryItem>()
    private val folders = ArrayList<GalleryItem>()
    /**
     * Picks in pick order; selectedIds holds their ids at the same indices, which
     * removeAt(position) and add(index, id) depend on.
     */
    private val selectedImages = ArrayList<GalleryItem>()
    /**
     * Cap checked in selectImage, so an eleventh pick is refused with a toast.
     */
    private val maxImages = 10
    private val selectedIds = ArrayList<Int>()

    private var imageAdapter: PhotoAdapter? = null
    private var folderAdapter: FolderAdapter? = null
    private var selectedAdapter: SelectedAdapter? = null
    private var folderLayoutManager: LinearLayoutManager? = null
    /**
     * Index in selectedImages of the pick sent to the editor, read back in onActivityResult; -1
     * until onEditClick sets it.
     */
    private var editPosition = -1
    private val editRequestCode = 102
    /**
     * Stays false until the first image cursor is read, and selectImage ignores taps until then.
     */
    private var dataLoaded = false
    /**
     * Set by photo and delete taps; while set, selectImage scrolls the grid to the newly picked
     * photo.
     */
    private var scrollPending = false
    /**
     * Path and position list that travels in and out under the "imagesList" extra.
     */
    private var imageModels = ArrayList<FinalImageModel>()
    private var mediaLoader: MediaLoader? = null
    private var folderLoader: FolderLoader? = null

    override fun getLayoutResId(): Int? {
        return R.layout.activity_gallery
    }

    private fun init() {
        if (intent.hasExtra("imagesList")) {
            imageModels = intent.getParcelableArrayListExtra("imagesList")!!
        }
        // Restoring comes after initLoaders because resetSelection, called there, clears both
        // selection lists.
        setupClickListeners()
        initLoaders()
        if (imageModels.isNotEmpty()) {
            // Restore images that were already picked and still exist on disk
            imageModels.forEach { imageModel ->
                val file = File(imageModel.path)
                if (file.exists()) {
                    // The media store id becomes the item id, so the grid marks the photo and a
                    // tap on it unpicks it.
                    val item = GalleryItem(
                        mediaId(imageModel.path, imageModel.position),
                        imageModel.path,
                        0,
                        0,
                        0,
                        File(imageModel.path).name,
                        "",
                        true,
                        false,
                        0
                    )
                    // Added to both lists together so selectedIds stays index-aligned with
                    // selectedImages.
                    selectedImages.add(item)
                    selectedIds.add(item.id)
                }
            }
            selectedAdapter?.setItems(selectedImages)
            updateCountText()
            tvCount.visibility = View.VISIBLE
        }
    }

    private fun initPresenters() {
        mediaLoader = MediaLoader()
        folderLoader = FolderLoader()
        // Starts the chain: folder rows come back through onFolderCursorLoaded, which then drives
        // the image load.
        mediaLoader!!.onCreate(this, this)
        mediaLoader!!.loadFolders()
    }

    private fun initLoaders() {
        // The grid and selected adapters must exist first, because resetSelection dereferences
        // both with !!.
        showProgressAndInit()
        initPresenters()
        // The folder adapter is only created in onFolderCursorLoaded, so the safe call lets this
        // skip when it is still null.
        if (folders.isNotEmpty()) {
            folderAdapter?.setSelectedPosition(0)
        }
        resetSelection()
    }

    override fun onFolderCursorLoaded(data: Cursor) {
        folders.clear()
        val tempFolders = ArrayList<GalleryItem>()
        // The folder loader is torn down and recreated before each bucket load, here and in
        // onFolderClick.
        folderLoader!!.onDestroy()
        folderLoader!!.onCreate(this, this)
        mediaLoader!!.setSelectedPosition(0)
        // The do-while reads the current row before advancing, so it runs only when the cursor
        // holds a row.
        if (data.moveToFirst()) do {
            // A null uri becomes an empty string, which FileUtils.getPath must resolve or the
            // folder is dropped.
            val uri = data.getString(data.getColumnIndex("uri")) ?: ""
            val id = data.getInt(data.getColumnIndex("bucket_id"))
            var name = data.getString(data.getColumnIndex("bucket_display_name"))
            val parseUri = Uri.parse(uri)
            // A bucket with no display name, null or empty, is shown as "Internal".
            name = if (name == null || name.isEmpty()) {
                "Internal"
            } else {
                name
            }
            // Only folders whose uri resolves to a file path are kept, so folder indices need not
            // match cursor row indices.
            if (!TextUtils.isEmpty(FileUtils.getPath(this, parseUri))) {
                tempFolders.add(
                    GalleryItem(
                        name,
                        id,
                        name,
                        false,
                        true,
                        File(FileUtils.getPath(this, parseUri))
                    )
                )
            }
        } while (data.moveToNext())
        // The cursor is closed before the finishing check, so it is released even when the results
        // are discarded.
        data.close()
        // If the activity is already finishing, the folder rows are dropped and no image load
        // starts.
        if (!isFinishing) {
            folders.addAll(tempFolders)
            initFolderList()
            // The first folder is selected by default and its own bucket is loaded; without any
            // folder the empty view shows and nothing is loading.
            if (folders.isNotEmpty()) {
                folders[0].isSelected = true
                val info = FolderCursorInfo(folders[0].id.toLong())
                folderLoader!!.load(info)
            } else findViewById<View>(R.id.pbProgress).visibility = View.GONE
        }
    }

    override fun onImagesLoaded(data: Cursor) {
        allImages.clear()
        if (data.moveToFirst()) {
            val idColumn = data.getColumnIndex(MediaStore.Files.FileColumns._ID)
            val fileColumn = data.getColumnIndex(MediaStore.Files.FileColumns.DATA)

            val dispNameColumn = data.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val durationColumn = data.getColumnIndex(MediaStore.Video.Media.DURATION)
            val mimeTypeColumn = data.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
            do {
                // The media store id is narrowed to Int, the id type used by GalleryItem and
                // selectedIds.
                val id = data.getLong(idColumn).toInt()
                val imagePathColumn = data.getString(fileColumn)
                val name = data.getString(dispNameColumn)
                val duration = data.getLong(durationColumn)
                val isVideo = MimeTypeUtils.isVideo(data.getString(mimeTypeColumn))
                val file = File(imagePathColumn)
                // Skip empty files
                if (file.length() != 0L) {
                    allImages.add(
                        GalleryItem(
                            id,
                            imagePathColumn,
                            0,
                            0,
                            0,
                            name,
                            "",
                            !isVideo,
                            isVideo,
                            duration
                        )
                    )
                }
            } while (data.moveToNext())
        }
        if (!isFinishing) {
            findViewById<View>(R.id.pbProgress).visibility = View.GONE
            // Restored or earlier picks are marked on the freshly loaded grid before any tap can
            // be handled.
            syncSelectionState()
            dataLoaded = true
            // The bottom bar appears after loading only when picks already exist, such as restored
            // ones.
            if (selectedImages.isNotEmpty()) {
                llBottom.visibility = View.VISIBLE
            }
        }
    }

    override fun onLoadingFinished() {

    }

    override fun onLoaderReset() {

    }

    private fun initImageList() {
        // The adapter is given allImages itself, and later calls to setPhotos pass the same list.
        imageAdapter = PhotoAdapter(allImages, this, this)
        rvImageView.adapter = imageAdapter
    }

    private fun initFolderList() {
        folderAdapter = FolderAdapter(folders, this, this)
        rvFolderView.setEmptyView(findViewById(R.id.llEmptyViewMain))
        rvFolderView.setEmptyData(getString(R.string.no_images_added), false)
        rvFolderView.adapter = folderAdapter
        // The cast layout manager is kept for onFolderClick, which reads the visible range from
        // it.
        folderLayoutManager = rvFolderView.layoutManager as LinearLayoutManager?
    }

    private fun resetSelection() {
        selectedImages.clear()
        selectedIds.clear()
        selectedAdapter!!.notifyDataSetChanged()
        // Grid entries may be the same objects as picks, so their marks are reset here as well.
        allImages.forEach { item ->
            item.selectedCount = 0
            item.isSelected = false
        }
        imageAdapter!!.setPhotos(allImages)
        tvCount.visibility = View.GONE
        llBottom.visibility = View.GONE
    }

    /**
     * Swaps each grid entry whose id is selected for the selected instance, marked selected, so
     * both lists share one object. selectedCount is how often the id occurs in selectedIds: for [5, 9, 5] the item
     * with id 5 gets 2.
     */
    private fun syncSelectionState() {
        if (allImages.isNotEmpty()) {
            for (i in allImages.indices) {
                val currentItem = allImages[i]
                // A grid entry with a zero count is unmarked before its id is checked.
                if (currentItem.selectedCount == 0) {
                    currentItem.isSelected = false
                }
                if (selectedIds.contains(currentItem.id)) {
                    for (selected in selectedImages) {
                        if (currentItem.id == selected.id) {
                            selected.isSelected = true
                            selected.selectedCount = Collections.frequency(selectedIds, currentItem.id)
                            // The grid slot now holds the pick's own object, so a later change to
                            // that pick also shows in the grid.
                            allImages[i] = selected
                        }
                    }
                } else {
                    currentItem.isSelected = false
                }
            }
            imageAdapter!!.setPhotos(allImages)
        }
    }

    private fun initSelectedList() {
        selectedAdapter = SelectedAdapter(selectedImages, this, this)
        rvSelectedImages.adapter = selectedAdapter
    }

    private fun setupClickListeners() {
        tvToolbarTitle.text = getString(R.string.gallery)
        ivBack?.setOnClickListener {
            finish()
        }
        tvClear?.setOnClickListener {
            resetSelection()
        }
        ivNext?.setOnClickListener {
            // With no picks, the user gets a toast and the activity stays open.
            if (selectedImages.isEmpty()) {
                showToast(getString(R.string.select_images), true)
            } else {
                val list = ArrayList<FinalImageModel>()
                var count = 0
                // Each pick gets its index in the selection as position, so three picks carry
                // positions 0, 1 and 2.
                selectedImages.forEach { item ->
                    list.add(FinalImageModel(item.path, count))
                    count++
                }
                // The launching intent is reused, so any extras it arrived with go back together
                // with the result.
                val intent = this@GalleryActivity.intent
                intent.putExtra("imagesList", list)
                intent.putExtra("showAd", true)
                setResult(RESULT_OK, intent)
                finish()
                AdManager.displayInterstitial(this@GalleryActivity)
            }
        }
    }

    private fun updateCountText() {
        // Singular only for exactly one pick: 1 gives "1 Image Selected", 3 gives "3 Images
        // Selected".
        tvCount.text =
            "${selectedImages.size}" + if (selectedImages.size == 1) " Image Selected" else " Images Selected"
    }

    private fun addSelectedImage(item: GalleryItem) {
        selectedImages.add(item)
        selectedIds.add(item.id)
        // The selected adapter is given the whole list again after each change.
        selectedAdapter!!.setItems(selectedImages)
        updateCountText()
        tvCount.visibility = View.VISIBLE
    }

    /**
     * The media store id of a picked file, so the grid can match it. A file the media store does
     * not list, such as an edited copy, gets -1 - position, which no media row has.
     */
    private fun mediaId(path: String?, position: Int): Int =
        contentResolver.query(MediaLoader.FILES_URI, arrayOf(MediaStore.Files.FileColumns._ID),
            MediaStore.Files.FileColumns.DATA + "=?", arrayOf(path), null)?.use {
            // The use block closes the cursor; a null cursor or no matching row both fall through
            // to -1 - position.
            if (it.moveToFirst()) it.getInt(0) else null
        } ?: -1 - position

    private fun showProgressAndInit() {
        findViewById<View>(R.id.pbProgress).visibility = View.VISIBLE
        initImageList()
        initSelectedList()
    }


    override fun onFolderClick(position: Int) {
        // Scroll so that the clicked folder moves towards the middle of the list
        val firstVisibleItem = folderLayoutManager!!.findFirstVisibleItemPosition()
        val lastVisibleItem = folderLayoutManager!!.findLastVisibleItemPosition()
        val offset = position - (firstVisibleItem + lastVisibleItem) / 2
        if (offset < 0) {
            val move = firstVisibleItem + offset
            if (move >= 0)
                rvFolderView!!.smoothScrollToPosition(move)
            else
                rvFolderView!!.smoothScrollToPosition(0)
        } else {
            val move = lastVisibleItem + offset - 1
            // A forward target outside 1 until folders.size falls back to the last folder, or to 0
            // when there is only one folder.
            if (move > 0 && move < folders.size)
                rvFolderView!!.smoothScrollToPosition(move)
            else {
                if (folders.isNotEmpty() && folders.size > 1)
                    rvFolderView!!.smoothScrollToPosition(folders.size - 1)
                else {
                    rvFolderView!!.smoothScrollToPosition(0)
                }
            }
        }
        // Only the tapped folder stays marked selected.
        for (item in folders) {
            item.isSelected = false
        }
        val item = folders[position]
        item.isSelected = true
        folderAdapter!!.notifyDataSetChanged()
        folderLoader!!.onDestroy()
        folderLoader!!.onCreate(this, this)
        mediaLoader!!.setSelectedPosition(position)
        // Loads the tapped folder's own bucket: skipped cursor rows leave row and folder indices
        // apart.
        val info = FolderCursorInfo(item.id.toLong())
        folderLoader!!.load(info)
    }


    override fun onPhotoClick(position: Int, imageCount: Int) {
        scrollPending = true
        llBottom.visibility = View.VISIBLE
        // Tapping an already selected photo removes it from the selection
        if (selectedIds.contains(allImages[position].id)) {
            for (i in selectedImages.indices) {
                if (selectedImages[i].id == allImages[position].id) {
                    onDeleteClick(i)
                    break
                }
            }
        } else {
            selectImage(position)
        }
    }

    private fun selectImage(position: Int) {
        // Taps outside the grid range, or before the first image load, are ignored.
        if (position >= allImages.size || position < 0 || !dataLoaded) {
            return
        }
        llBottom.visibility = View.VISIBLE
        if (selectedImages.size >= maxImages) {
            showToast(getString(R.string.max_image_reached), true, Toast.LENGTH_SHORT, Gravity.CENTER)
            return
        }
        // The grid entry itself becomes the pick, so grid and selection share one object.
        allImages[position].isSelected = true
        allImages[position].selectedCount = allImages[position].selectedCount + 1
        // Records where the pick sits in the current grid.
        allImages[position].index = position
        addSelectedImage(allImages[position])
        imageAdapter!!.refreshItem(position)
        if (scrollPending) {
            rvImageView.scrollToPosition(position)
        }
    }

    override fun onEditClick(position: Int) {
        // imageModels is rebuilt from the current picks so the editor gets them in pick order.
        imageModels.clear()
        for (i in 0 until selectedImages.size) {
            imageModels.add(FinalImageModel(selectedImages[i].path, i))
        }
        editPosition = position
        startActivityForResult(
            Intent(this, ImageEditActivity::class.java).putExtra("imagePath", selectedImages[position].path).putExtra(
                "widgetIdIntent",
                intent.getIntExtra("widgetIdIntent", 0)
            )
                .putExtra(
                    "imagesList",
                    imageModels
                ),
            editRequestCode
        )
    }

    override fun onDeleteClick(position: Int) {
        scrollPending = true
        // The count is lowered on the pick object before it is removed, so a grid entry sharing
        // that object sees the change.
        selectedImages[position].selectedCount = selectedImages[position].selectedCount - 1
        // Relies on selectedIds being index-aligned with selectedImages.
        selectedIds.removeAt(position)
        selectedImages.remove(selectedImages[position])
        selectedAdapter!!.setItems(selectedImages)
        // A grid entry whose id is no longer in selectedIds is unmarked here.
        syncSelectionState()
        if (selectedImages.isNotEmpty()) {
            updateCountText()
        } else {
            tvCount.visibility = View.GONE
            llBottom.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == editRequestCode) {
            if (resultCode == RESULT_OK) {
                // The progress view covers the media store lookup in mediaId that happens below.
                findViewById<View>(R.id.pbProgress).visibility = View.VISIBLE
                if (data!!.hasExtra("imagesList")) {
                    imageModels = data.getParcelableArrayListExtra("imagesList")!!
                }
                // The model whose path matches the edited pick takes the path returned by the
                // editor.
                for (i in imageModels.indices) {
                    if (imageModels[i].path == selectedImages[editPosition].path) {
                        imageModels[i].path = data.getStringExtra("imagePath")
                        break
                    }
                }
                // The old pick is removed from both lists at editPosition, keeping them aligned.
                selectedImages.remove(selectedImages[editPosition])
                selectedIds.removeAt(editPosition)//remove the id at the edited position
                // The replacement takes its id from mediaId. An edited copy the media store does
                // not list at position 2 gets -1 - 2 = -3, so no grid entry matches it.
                val item = GalleryItem(
                    mediaId(imageModels[editPosition].path, imageModels[editPosition].position),
                    imageModels[editPosition].path,
                    0,
                    0,
                    0,
                    File(imageModels[editPosition].path).name,
                    "",
                    true,
                    false,
                    0
                )
                // Inserting at the same index keeps the pick order and the alignment of the two
                // lists.
                selectedImages.add(editPosition, item)//insert inside the position
                selectedIds.add(editPosition, item.id)//insert inside the position
                selectedAdapter?.setItems(selectedImages)
                findViewById<View>(R.id.pbProgress).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All setup, including the restoring of picks and the start of the loaders, runs from
        // init.
        init()
    }

    /**
     * Hands this activity over as the consent callback; its onComplete does nothing.
     */
    override fun getConsentListener(): CompleteCallback {
        return this
    }

    override fun onComplete() {
    }
}
