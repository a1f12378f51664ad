/*
 * Shows a tutorial screen: a banner ad, a toolbar with a title from resources, a hidden next icon,
 * a back icon, and a list of five steps. Each step's title, message and a raw-resource URI are
 * collected into models, and the list is then handed to TutorialAdapter for rvTutorial. The
 * activity is also its own consent listener and shows the banner again when consent completes.
 */
package com.cyvelia.widgetphotoframe.activities

import ad.display.AdManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.adapters.TutorialAdapter
import app.callback.CompleteCallback
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.datalayers.model.TutorialModel
import kotlinx.android.synthetic.main.activity_tutorial.*

class TutorialActivity : PurchaseConsentActivity(), CompleteCallback {
    override fun getLayoutResId(): Int? = R.layout.activity_tutorial
    // Filled by populateTutorials during onCreate. Each call appends, so the list holds the five
    // steps only because it is filled once per activity instance.
    private val models = ArrayList<TutorialModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        AdManager.displayBanner(this, rlAds)
        tvToolbarTitle?.text = getString(R.string.tutorial)
        ivNext?.visibility = View.GONE
        ivBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Must run before setupRecyclerView so the adapter receives the list already filled, in
        // the order the steps are added.
        populateTutorials()
        setupRecyclerView()
    }

    private fun populateTutorials() {
        // 1. Select photos and widget
        models.add(
            TutorialModel(
                getString(R.string.select_photos_and_wid),
                getString(R.string.select_photos_and_wid_msg),
                getResourceUri(R.raw.select_images)
            )
        )

        // 2. Choose mode
        models.add(
            TutorialModel(
                getString(R.string.choose_mode),
                getString(R.string.choose_mode_msg),
                getResourceUri(R.raw.mode)
            )
        )

        // 3. Space and Radius
        models.add(
            TutorialModel(
                getString(R.string.space_radius),
                getString(R.string.space_radius_msg),
                getResourceUri(R.raw.spacing_radius)
            )
        )

        // 4. Flip
        models.add(
            TutorialModel(
                getString(R.string.flip_msg),
                getString(R.string.flip_msg_msg),
                getResourceUri(R.raw.flip)
            )
        )

        // 5. Show/Hide Loader
        models.add(
            TutorialModel(
                getString(R.string.show_hide_loader),
                getString(R.string.show_hide_loader_msg),
                getResourceUri(R.raw.loader)
            )
        )


    }

    // Builds an android.resource URI pointing to a raw resource of this app
    private fun getResourceUri(resourceId: Int): String {
        return Uri.parse("android.resource://$packageName/$resourceId").toString()
    }

    private fun setupRecyclerView() {

        rvTutorial?.apply {

            adapter = TutorialAdapter(this@TutorialActivity, models)
        }
    }


    // Returning this activity sends consent completion to onComplete below.
    override fun getConsentListener(): CompleteCallback {
        return this@TutorialActivity
    }

    override fun onComplete() {
        // Shows the banner again once consent is done, in addition to the attempt made in init.
        AdManager.displayBanner(this, rlAds)
    }


}
