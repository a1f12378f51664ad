/*
 * Walks from the home screen's tutorial button to the list of tutorial clips and into the preview
 * of one clip, then drives its video player. Robolectric does not decode video, so the test
 * registers the clip with ShadowMediaPlayer and hands a prepared player to the VideoView's
 * listener itself. After that, the play button, seek bar, audio focus listener and activity
 * lifecycle are each checked against isPlaying, the position and the time label. Progress updates
 * run only as idle() moves the main looper's clock.
 */
package com.cyvelia.widgetphotoframe

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.cyvelia.widgetphotoframe.activities.TutorialActivity
import com.cyvelia.widgetphotoframe.activities.TutorialPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    /**
     * Advances the main looper's clock by the given time, running each task that falls due within
     * it.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun entryOpensPreviewThatPlaysPausesAndSeeks() {
        val home = launchHome().get()
        home.findViewById<View>(R.id.ivTutorial).performClick()
        val list = Robolectric.buildActivity(TutorialActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle(100)
        val entries = list.findViewById<RecyclerView>(R.id.rvTutorial)
        // Five entries; the third, at index 2, is the one whose title and clip are followed into
        // the preview.
        assertEquals(5, entries.adapter!!.itemCount)
        assertEquals(list.getString(R.string.space_radius), entries.getChildAt(2).findViewById<TextView>(R.id.tvTutorialTitle).text.toString())
        entries.getChildAt(2).performClick()
        val screen = Robolectric.buildActivity(TutorialPreviewActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val preview = screen.get()
        assertEquals(list.getString(R.string.space_radius), preview.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        val video = preview.findViewById<VideoView>(R.id.videoPreview)
        val clip = Uri.parse(shadowOf(video).videoPath)
        // The clip path is an android.resource URI built from the package name and the raw
        // resource id.
        assertEquals("android.resource://${list.packageName}/${R.raw.spacing_radius}", clip.toString())

        // Android's media framework prepares the clip (1 s long) and hands its player to the view.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list, clip), ShadowMediaPlayer.MediaInfo(1000, 0))
        // MediaInfo(1000, 0) gives this data source a 1000 ms length and no preparation delay, so
        // prepare() is done at once and the view gets a ready player.
        shadowOf(video).onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource(list, clip); prepare() })
        val time = preview.findViewById<TextView>(R.id.tvDuration)
        assertTrue(video.isPlaying)
        // The label first shows the clip's length, 1000 ms as 0:01; after 50 ms an update has
        // replaced it with the position, still under one second, so 0:00.
        assertEquals("0:01", time.text.toString())
        idle(50)
        assertEquals("0:00", time.text.toString())

        preview.findViewById<View>(R.id.ivPlayPause).performClick()
        assertFalse(video.isPlaying)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ivPlayVideo).visibility)

        val bar = preview.findViewById<SeekBar>(R.id.sbVideo)
        // The x value sits at the right end of the track, just inside the padding, which maps to
        // the bar's maximum: the tap seeks to the clip's end, 1000 ms, shown as 0:01.
        val end = (bar.width - bar.paddingRight).toFloat()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, end, bar.height / 2f, 0)) }
        assertEquals(1000, video.currentPosition)
        assertEquals("0:01", time.text.toString())

        // Another app takes audio focus for good: playback pauses.
        preview.findViewById<View>(R.id.ivPlayPause).performClick()
        // Playback was resumed first so the loss has something to pause; the listener is the one
        // the preview passed with its last focus request.
        shadowOf(preview.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(video.isPlaying)
        // Leaving the screen pauses playback, coming back plays on.
        preview.findViewById<View>(R.id.ivPlayPause).performClick()
        screen.pause()
        assertFalse(video.isPlaying)
        screen.resume()
        assertTrue(video.isPlaying)
    }
}
