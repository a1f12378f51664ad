/*
 * Runs a seven-panel illustrated walkthrough, where each panel pairs a caption with a Lottie
 * animation, and shows ads around it. Everything hangs on the step counter. Forward taps, previous
 * taps and the end of each animation all adjust step and then call showStep, which reveals the
 * matching panel and advances the counter. Because step holds the index of the next panel, going
 * back subtracts two, and reaching 7 wraps to the first panel, so the sequence loops by itself. An
 * interstitial loaded at start-up is shown on back, and the native ad is filled at start-up and
 * again when onComplete is called.
 */
package com.cyvelia.widgetphotoframe.activities

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.cyvelia.widgetphotoframe.R
import ad.display.AdManager
import app.callback.CompleteCallback
import app.ViewIds

class WidgetStepsActivity : PurchaseConsentActivity(), CompleteCallback {
    // Index of the next step to show; 7 means the last step has been shown
    private var step = 1

    override fun getLayoutResId(): Int? {
        return R.layout.activity_widget_steps
    }

    /**
     * No panel is shown here. With step starting at 1, the first forward tap displays rl2 with
     * info_two and leaves step at 2.
     */
    private fun init() {
        AdManager.loadInterstitial(this)

        val mNativeAd = findViewById<FrameLayout>(ViewIds.flNativeAd)
        AdManager.displayNativeAd(this, mNativeAd, true)

        val tvTitle = findViewById<AppCompatTextView>(ViewIds.tvToolbarTitle)
        tvTitle?.text = getString(R.string.info)

        // The toolbar's next arrow is hidden, so paging happens only through tvForward and
        // tvPrevious.
        val ivNext = findViewById<AppCompatImageView>(ViewIds.ivNext)
        ivNext?.visibility = View.GONE

        setupListeners()
    }

    private fun setupListeners() {
        setupAnimationListener()
        val ivBack = findViewById<AppCompatImageView>(ViewIds.ivBack)
        ivBack?.setOnClickListener {
            onBackPressed()
        }

        val forward = findViewById<AppCompatTextView>(ViewIds.tvForward)
        // After the last panel, step 7 becomes 0, so the tap shows rl1 again. Previous is hidden
        // only when the panel about to be shown is the first one.
        forward.setOnClickListener {
            if (step >= 7) {
                step = 0
            }
            if (step == 0) {
                val prev = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
                prev?.visibility = View.GONE
            } else {
                val prev = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
                prev?.visibility = View.VISIBLE
            }
            showStep()
        }

        val backward = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
        // Step points one past the panel on screen. For example, with rl4 showing, step is 4;
        // subtracting two gives 2, and showStep shows rl3 and leaves step at 3. From rl1 (step 1)
        // the result is -1, which is clamped to 0, so rl1 is shown again and its animation
        // restarts.
        backward.setOnClickListener {
            step -= 2
            if (step < 0) {
                step = 0
            }
            if (step == 0) {
                val prev = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
                prev?.visibility = View.GONE
            } else {
                val prev = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
                prev?.visibility = View.VISIBLE
            }
            showStep()
        }
    }

    private fun setupAnimationListener() {
        // Each time an animation finishes, the next panel is shown. The walkthrough therefore
        // plays through on its own and starts over at rl1 after rl7, using the same wrap rule as
        // the forward button.
        findViewById<LottieAnimationView>(ViewIds.lottieAnim).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                if (step >= 7) {
                    step = 0
                    val prev = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
                    prev?.visibility = View.GONE
                } else {
                    val prev = findViewById<AppCompatTextView>(ViewIds.tvPrevious)
                    prev?.visibility = View.VISIBLE
                }
                showStep()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
    }

    /**
     * Callers keep step within 0..6 before calling: forward and animation end turn 7 into 0, and
     * back clamps at 0 and can reach at most 5. One branch therefore always matches, and step
     * always ends one higher than on entry. Each branch sets the button text and caption, reveals
     * its panel, then loads and plays its named animation asset.
     */
    private fun showStep() {
        // Clearing every panel first means exactly one is visible once the branch below runs.
        hideAllSteps()
        when (step) {
            0 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.next)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_one)
                val rl1 = findViewById<RelativeLayout>(ViewIds.rl1)
                rl1.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("first.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
            1 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.next)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_two)
                val rl2 = findViewById<RelativeLayout>(ViewIds.rl2)
                rl2.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("second.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
            2 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.next)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_three)
                val rl3 = findViewById<RelativeLayout>(ViewIds.rl3)
                rl3.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("third.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
            3 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.next)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_four)
                val rl4 = findViewById<RelativeLayout>(ViewIds.rl4)
                rl4.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("four.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
            4 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.next)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_five)
                val rl5 = findViewById<RelativeLayout>(ViewIds.rl5)
                rl5.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("five.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
            5 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.next)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_six)
                val rl6 = findViewById<RelativeLayout>(ViewIds.rl6)
                rl6.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("six.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
            // On the last panel the button reads finish and step becomes 7, so the next forward
            // tap or animation end wraps back to 0.
            6 -> {
                val btn = findViewById<AppCompatTextView>(ViewIds.tvForward)
                btn?.text = getString(R.string.finish)
                val view = findViewById<AppCompatTextView>(ViewIds.view2)
                view.text = getString(R.string.info_seven)
                val rl7 = findViewById<RelativeLayout>(ViewIds.rl7)
                rl7.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).setAnimation("seven.json")
                findViewById<LottieAnimationView>(ViewIds.lottieAnim).playAnimation()
                step++
            }
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps each panel's space in the layout, so swapping panels does not
     * change how the surrounding views are measured.
     */
    private fun hideAllSteps() {
        val rl1 = findViewById<RelativeLayout>(ViewIds.rl1)
        rl1.visibility = View.INVISIBLE
        val rl2 = findViewById<RelativeLayout>(ViewIds.rl2)
        rl2.visibility = View.INVISIBLE
        val rl3 = findViewById<RelativeLayout>(ViewIds.rl3)
        rl3.visibility = View.INVISIBLE
        val rl4 = findViewById<RelativeLayout>(ViewIds.rl4)
        rl4.visibility = View.INVISIBLE
        val rl5 = findViewById<RelativeLayout>(ViewIds.rl5)
        rl5.visibility = View.INVISIBLE
        val rl6 = findViewById<RelativeLayout>(ViewIds.rl6)
        rl6.visibility = View.INVISIBLE
        val rl7 = findViewById<RelativeLayout>(ViewIds.rl7)
        rl7.visibility = View.INVISIBLE
    }

    /**
     * Returns this activity as the CompleteCallback, which makes onComplete below the method that
     * receives the notification.
     */
    override fun getConsentListener(): CompleteCallback? {
        return this
    }

    /**
     * Fills the same native-ad frame that init filled, using the same arguments.
     */
    override fun onComplete() {
        val mNativeAd = findViewById<FrameLayout>(ViewIds.flNativeAd)
        AdManager.displayNativeAd(this, mNativeAd, true)
    }

    /**
     * The toolbar back arrow also routes here. The interstitial requested in init is shown after
     * the superclass has handled the back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AdManager.displayInterstitial(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // init looks up views with findViewById, so it runs only after super.onCreate has done the
        // base activity's setup.
        super.onCreate(savedInstanceState)

        init()
    }
}
