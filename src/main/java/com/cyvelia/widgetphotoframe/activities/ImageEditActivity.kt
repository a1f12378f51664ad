/*
 * Lets the user crop and rotate an image named by the launching intent, then pick a filtered
 * version of the crop, save it and return its path. loadIntentData loads the image into the crop
 * view asynchronously. The first Next press takes the cropped bitmap, swaps the crop panel for the
 * filter panel and builds filterModels. The second press saves filterModels[selectedPosition] and
 * returns it with RESULT_OK. selectedPosition starts at 0, the unfiltered crop, so finishing
 * without picking a filter returns the plain crop.
 */
package com.cyvelia.widgetphotoframe.activities

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.callback.CompleteCallback
import app.callback.FilterListener
import app.adapters.FilterAdapter
import ad.display.FileStore
import ad.display.saveBitmap
import app.ViewIds

import com.common.module.view.CustomRecyclerView
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.datalayers.model.FilterModel
import com.theartofdev.edmodo.cropper.CropImageView
import com.uvstudio.him.photofilterlibrary.PhotoFilter

class ImageEditActivity : PurchaseConsentActivity(), CompleteCallback, FilterListener {

    private lateinit var photoFilter: PhotoFilter
    /**
     * Read from the "widgetIdIntent" extra, defaulting to 0, and used as the name passed to
     * saveBitmap.
     */
    private var widgetId: Int = 0
    /**
     * Index into filterModels, set through onFilterSelected.
     */
    private var selectedPosition: Int = 0
    private var imagePath=""
    private val filterModels = ArrayList<FilterModel>()
    /**
     * Assigned only on the first Next press, so building filter models before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var croppedBitmap: Bitmap

    override fun getLayoutResId(): Int? {
        return R.layout.activity_image_edit
    }

    override fun getConsentListener(): CompleteCallback {
        return this
    }

    override fun onComplete() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {

        photoFilter = PhotoFilter()
        loadIntentData()
        setUpClickListeners()
    }


    private fun createFilterModels() {

        // Entry 0 is the crop itself, and the others are PhotoFilter results of the same crop,
        // giving 16 entries whose order is the adapter's position order.
        filterModels.add(FilterModel(croppedBitmap))
        filterModels.add(FilterModel(photoFilter.one(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.two(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.three(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.four(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.five(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.six(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.seven(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.eight(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.ten(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.eleven(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.twelve(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.thirteen(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.fourteen(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.fifteen(this, croppedBitmap)))
        filterModels.add(FilterModel(photoFilter.sixteen(this, croppedBitmap)))
    }

    private fun setUpClickListeners() {
        findViewById<AppCompatImageView>(ViewIds.ivBack).setOnClickListener { onBackPressed() }
        // Each tap adds another 90 degrees, and croppedImage later includes the rotation.
        findViewById<AppCompatImageView>(ViewIds.ivRotate).setOnClickListener { findViewById<CropImageView>(ViewIds.cropImage).rotateImage(90) }
        findViewById<AppCompatImageView> (ViewIds.ivNext).setOnClickListener { showFilterOrFinish() }
        findViewById<RelativeLayout>(ViewIds.rlFilter).setOnClickListener { }
    }

    private fun showFilterOrFinish() {

        when {
            // The filter panel's visibility serves as the step state: while it is hidden the user
            // is still cropping, so this Next press moves to filtering.
            findViewById<RelativeLayout>(ViewIds.rlFilter).visibility != View.VISIBLE -> {

                // Read here rather than at load time because the async load and the user's crop
                // must be finished first.
                croppedBitmap = findViewById<CropImageView>(ViewIds.cropImage).croppedImage
                findViewById<RelativeLayout>(ViewIds.rlCrop).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.rlFilter).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(ViewIds.ivImage).setImageBitmap(croppedBitmap)
                setUpFilterList()
            }

            else -> {
                val path =
                    saveBitmap(filterModels[selectedPosition].bitmap,widgetId.toString())
                var imagesList = ArrayList<Parcelable>()
                // The incoming list, or an empty one when the extra is absent, is sent back
                // unchanged alongside the new path.
                if (getIntent().hasExtra("imagesList")) {imagesList = getIntent().getParcelableArrayListExtra("imagesList")!!}
                // The launching intent is reused as the result, so all its other extras go back
                // too, with imagePath replaced by the saved file's path.
                with(getIntent()) {
                    putExtra("imagePath", path)
                    putExtra("imagesList",imagesList)
                    setResult(Activity.RESULT_OK, this)
                }
                finish()
            }
        }

    }

    private fun loadIntentData() {
        findViewById<AppCompatTextView>(ViewIds.tvToolbarTitle).text = getString(R.string.edit)

        // A missing "imagePath" extra throws here, during onCreate.
        imagePath=getIntent().getStringExtra("imagePath")!!
        widgetId=getIntent().getIntExtra("widgetIdIntent",0)
        findViewById<CropImageView>(ViewIds.cropImage)
            .setMultiTouchEnabled(false)
        findViewById<CropImageView>(ViewIds.cropImage)
            .setImageUriAsync(FileStore.getFileUri(imagePath, this))

    }

    private fun setUpFilterList() {
        createFilterModels()
        // The activity is passed as the FilterListener, so taps in the list arrive at
        // onFilterSelected.
        findViewById<CustomRecyclerView>(ViewIds.rvFilter).setAdapter(FilterAdapter(this, filterModels,this))
    }

    /**
     * position indexes filterModels, as set by FilterAdapter.
     */
    override fun onFilterSelected(position: Int) {
        // Stored so that the second Next press saves the same bitmap now shown in the preview.
        selectedPosition=position
        findViewById<AppCompatImageView>(ViewIds.ivImage).setImageBitmap(filterModels[position].bitmap)

    }
}
