/*
 * Plays one video whose path comes from the launching intent, with a play/pause icon, a seek bar
 * panel and a time label. When the video view reports it is prepared, the bar's range is set to
 * the duration and playback starts on its own. From then on, progressRunnable re-posts itself
 * every 10 ms on handler to copy the current position to the bar and the label. The start paths
 * request audio focus and post the runnable, and the pause paths remove it from handler. onPause
 * records whether the video was playing, and onResume uses that flag to start it again through
 * togglePlayback.
 */
package com.cyvelia.widgetphotoframe.activities

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import app.callback.CompleteCallback
import com.cyvelia.widgetphotoframe.R
import kotlinx.android.synthetic.main.activity_tutorial_preview.*

class TutorialPreviewActivity : PurchaseConsentActivity(), CompleteCallback,
    AudioManager.OnAudioFocusChangeListener {
    override fun getLayoutResId(): Int? = R.layout.activity_tutorial_preview
    private var audioManager: AudioManager? = null
    // Created with the activity, so posted callbacks run on the main thread, where the views may
    // be touched.
    private val handler = Handler()
    // Whether the video was playing when the screen paused, so onResume plays it on.
    private var resumePlayback = false


    private var videoPath = ""
    // Each run writes the position in milliseconds to sbVideo, whose max is the duration, so the
    // thumb tracks playback. It stops rescheduling itself once the activity is finishing.
    private val progressRunnable = object : Runnable {
        override fun run() {
            if (!isFinishing) {
                sbVideo.progress = videoPreview.currentPosition
                tvDuration.text = formatDuration(videoPreview.currentPosition.toLong())
                handler.postDelayed(this, 10)
            }
        }

    }

    // Also slides the control panel out and leaves it invisible while playing. Callers handle
    // audio focus and polling.
    private fun startPlayback() {
        videoPreview.start()

        ivPlayPause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause))
        ivPlayVideo.visibility = View.GONE
        rlSb.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))
        rlSb.visibility = View.INVISIBLE

    }

    private fun showSeekBar() {
        rlSb.visibility = View.VISIBLE
        rlSb.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()

    }

    private fun init() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The launching intent must carry the "imagePath" extra; if it is absent, !! throws and
        // the activity fails to start. The "imagesList" extra is used only as the toolbar title.
        videoPath = intent.getStringExtra("imagePath")!!
        tvToolbarTitle?.text = intent.getStringExtra("imagesList")
        ivNext?.visibility = View.GONE
        setupClickListeners()
        setupVideo()
    }

    private fun setupClickListeners() {
        setupSeekBar()
        ivBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        rlPlay?.setOnClickListener {
            handlePlayAction()
        }
        ivPlayPause?.setOnClickListener {
            togglePlayback()
        }

        rlSb?.setOnClickListener(NoOpClickListener)
    }

    // Runs on completion, when the player has already stopped, so unlike pauseVideo it does not
    // call pause. It stops polling and animates the panel back in only if the panel is hidden.
    private fun pausePlayback() {
        if (!isFinishing) {
            handler.removeCallbacks(progressRunnable)
            ivPlayPause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_play_icon))
            ivPlayVideo.visibility = View.VISIBLE
            // Show seekbar if not visible
            if (rlSb.visibility != View.VISIBLE) {
                rlSb.visibility = View.VISIBLE
                rlSb.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top))
            }
        }
    }

    // A tap on the video area first reveals a hidden panel. Only while the panel is showing does a
    // tap act: it starts a paused video, or hides the panel over a playing one.
    private fun handlePlayAction() {
        if (rlSb.visibility == View.VISIBLE) {
            if (!videoPreview.isPlaying) {
                // Request audio focus and start playback
                audioManager?.requestAudioFocus(
                    this@TutorialPreviewActivity,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
                startPlayback()
                handler.postDelayed(progressRunnable, 10)

            } else {
                // Hide the seek bar while the video is playing
                hideSeekBar()

            }

        } else {
            showSeekBar()
        }
    }

    // Splits milliseconds into hours, minutes and seconds and pads only the seconds: 3,725,000 ms
    // gives 1:2:05, 65,000 gives 1:05 and 0 gives 0:00. The hour part appears only when it is
    // non-zero.
    private fun formatDuration(millis: Long): String {
        val hours = (millis / (1000 * 60 * 60)).toInt()
        val minutes = ((millis % (1000 * 60 * 60)) / (1000 * 60)).toInt()
        val seconds = ((millis % (1000 * 60)) / 1000).toInt()
        val hourStr = if (hours > 0) "$hours:" else ""
        val minuteStr = "$minutes:"
        val secondStr = if (seconds < 10) "0$seconds" else "$seconds"
        return "$hourStr$minuteStr$secondStr"
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Intercepts the touch so it doesn't pass through
        }
    }

    private fun hideSeekBar() {
        rlSb.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.slide_in_bottom
            )
        );rlSb.visibility = View.INVISIBLE
    }

    // Pauses only if the video is playing and shows the panel without animation. It leaves polling
    // alone, so callers remove progressRunnable themselves.
    private fun pauseVideo() {
        if (videoPreview != null && videoPreview.isPlaying) {
            videoPreview.pause()
            ivPlayPause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_play_icon))
            ivPlayVideo.visibility = View.VISIBLE
            rlSb.visibility =
                View.VISIBLE
        }
    }

    // Bound to the pause/play icon. It stops polling and pauses a playing video; otherwise it asks
    // for audio focus and starts polling and playback. onResume also calls it to restart.
    private fun togglePlayback() {
        if (videoPreview.isPlaying) {
            handler.removeCallbacks(progressRunnable)
            pauseVideo()
        } else {
            audioManager!!.requestAudioFocus(
                this@TutorialPreviewActivity,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            handler.postDelayed(progressRunnable, 10)
            startPlayback()
        }
    }

    private fun setupSeekBar() {
        sbVideo.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Ignores user moves to position 0. After seeking, the bar and the label are
                    // set from the player's reported position, which may differ from the requested
                    // progress.
                    if (progress < 1) return
                    videoPreview.seekTo(seekBar.progress)
                    sbVideo.progress = videoPreview.currentPosition
                    tvDuration.text = formatDuration(videoPreview.currentPosition.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Polling stops while the thumb is dragged, so the runnable does not pull it back
                // to the playing position.
                handler.removeCallbacks(progressRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                handler.removeCallbacks(progressRunnable)
                // Polling resumes only if the video is playing; a paused video gets one refresh
                // instead.
                if (videoPreview.isPlaying) {
                    handler.postDelayed(progressRunnable, 10)
                } else {
                    sbVideo.progress = videoPreview.currentPosition
                    tvDuration.text = formatDuration(videoPreview.currentPosition.toLong())
                }
            }
        })
    }

    private fun setupVideo() {
        videoPreview?.setVideoPath(videoPath)
        videoPreview?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                onVideoPrepared(mp)

            }
        });
        videoPreview?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                pausePlayback()
            }
        })
    }

    // Sets the bar range to the duration in milliseconds. The label shows the total length until
    // the first poll, 10 ms later, replaces it with the elapsed time.
    private fun onVideoPrepared(mp: MediaPlayer) {
        if (!isFinishing) {
            sbVideo.max = mp.duration
            tvDuration.text = formatDuration(mp.duration.toLong())
            audioManager?.requestAudioFocus(
                this@TutorialPreviewActivity,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            handler.postDelayed(progressRunnable, 10)
            videoPreview.start()
            ivPlayPause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause))
            ivPlayVideo.visibility = View.GONE
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only permanent focus loss is handled here: playback pauses. Transient losses are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            handler.removeCallbacks(progressRunnable)
            pauseVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback and polling pause with the screen and audio focus is given back; onResume
        // plays on. The panel is hidden on every pause, including when the activity goes into the
        // background.
        resumePlayback = videoPreview.isPlaying
        handler.removeCallbacks(progressRunnable)
        pauseVideo()
        audioManager?.abandonAudioFocus(this)
        hideSeekBar()
    }

    override fun onResume() {
        super.onResume()
        // resumePlayback is false on the first resume, so initial playback comes only from
        // onVideoPrepared. togglePlayback sees a paused video and takes its start branch.
        if (resumePlayback) togglePlayback()
    }

    override fun getConsentListener(): CompleteCallback {
        return this@TutorialPreviewActivity
    }

    // Consent completion needs no action on this screen.
    override fun onComplete() {
    }


}
