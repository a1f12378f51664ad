/*
 * Checks the seven-step widget guide opened from the home screen's info row. The forward and
 * previous buttons move between panels, the last step's button wraps back to the first, and the
 * end of the Lottie animation moves to the next step on its own. Each step is one of seven panels,
 * and shown() reports which single panel is visible by its index in panels, 0 to 6. The
 * choreographer is paused before the activity is built, so the animation test sets the time
 * itself.
 */
package com.cyvelia.widgetphotoframe

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cyvelia.widgetphotoframe.activities.WidgetStepsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalkthroughTest {
    private lateinit var steps: Activity
    private val panels = listOf(R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7)

    @Before
    fun open() {
        // Animation frames run only as the test's clock advances (Robolectric otherwise runs them to the end at once).
        ShadowChoreographer.setPaused(true)
        val home = launchHome().get()
        home.findViewById<View>(R.id.llInfo).performClick()
        steps = Robolectric.buildActivity(WidgetStepsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * single() fails the test unless exactly one panel is visible; the result is that panel's
     * index, 0 to 6.
     */
    private fun shown() = panels.filter { steps.findViewById<View>(it).visibility == View.VISIBLE }.single().let { panels.indexOf(it) }
    private fun text(id: Int) = steps.findViewById<TextView>(id).text.toString()
    private fun previousShown() = steps.findViewById<View>(R.id.tvPrevious).visibility == View.VISIBLE
    private fun tap(id: Int) = steps.findViewById<View>(id).performClick()

    @Test
    fun forwardAndPreviousWalkSevenStepsThenWrap() {
        // The first step hides the previous button.
        assertEquals(0 to false, shown() to previousShown())
        repeat(2) { tap(R.id.tvForward) }
        tap(R.id.tvPrevious)
        // Two steps forward and one back land on index 1, where previous is shown.
        assertEquals(1 to true, shown() to previousShown())
        tap(R.id.tvPrevious)
        assertEquals(0 to false, shown() to previousShown())
        repeat(6) { tap(R.id.tvForward) }
        assertEquals(6 to true, shown() to previousShown())
        assertEquals(steps.getString(R.string.info_seven), text(R.id.view2))
        assertEquals(steps.getString(R.string.finish), text(R.id.tvForward))
        tap(R.id.tvForward)
        // Forward on the last step, now labelled finish, returns to step 0 and hides previous
        // again.
        assertEquals(0 to false, shown() to previousShown())
        // The plain ads stand-in fills no native ad.
        assertEquals(0, steps.findViewById<ViewGroup>(R.id.flNativeAd).childCount)
    }

    @Test
    fun animationEndAdvances() {
        val animation = steps.findViewById<LottieAnimationView>(R.id.lottieAnim)
        // Lottie reads the animation file on its own thread and takes it up on a frame; it then plays for 2 s.
        repeat(50) {
            // Polls at most 50 times, about one second. The sleep gives the loader thread real
            // time, and the idle lets the main thread take up the loaded composition.
            if (animation.composition == null) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }
        // A frame every 100 ms.
        repeat(19) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // 19 frames of 100 ms make 1.9 s, still short of the 2 s animation, so step 0 stays; five
        // more make 2.4 s, past its end, and the guide moves to step 1.
        assertEquals(0, shown())
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(1 to true, shown() to previousShown())
    }
}
