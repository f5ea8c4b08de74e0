/*
 * Plays one media URL full screen with ExoPlayer, taking the URL, a title and a live-stream flag
 * from the starting Intent. onCreate builds the player in initializePlayer before play uses it,
 * since exoPlayer is lateinit. getMediaSource picks an HLS or a progressive source from the URL's
 * file extension. Pausing or stopping only clears playWhenReady, and the player is released in
 * onDestroy.
 */
package net.zalmeza.radiolady.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.io.File

import net.zalmeza.radiolady.R

class VideoViewActivity : AppCompatActivity() {

    private lateinit var exoPlayer: ExoPlayer

    /**
     * Starts as true, matching the getBooleanExtra fallback, so an Intent without a "liveStream"
     * extra is treated as live.
     */
    private var isLiveStream = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_video_view)

        isLiveStream = intent.getBooleanExtra("liveStream", true)

        // A live stream has no fixed length, so the position text, seek bar and duration text are
        // hidden for it.
        if (isLiveStream) {
            findViewById<TextView>(R.id.exo_position).visibility = View.GONE
            findViewById<DefaultTimeBar>(R.id.exo_progress).visibility = View.GONE
            findViewById<TextView>(R.id.exo_duration).visibility = View.GONE
        }

        val url = intent.getStringExtra("media")

        // Must run before play below, because play and every lifecycle callback read the lateinit
        // exoPlayer.
        initializePlayer()

        // Title and back views are looked up as nullable, so a layout without them is skipped
        // rather than failing.
        findViewById<TextView?>(R.id.videoTitleTextView)?.let { tv ->
            tv.text = intent.getStringExtra("title")
        }
        findViewById<ImageButton?>(R.id.backButton)?.let { ib ->
            ib.setOnClickListener {
                onBackPressed()
            }
        }

        // Without a "media" extra no source is prepared and the player stays idle.
        url?.let {
            play(url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }


    private fun initializePlayer() {
        val trackSelector = DefaultTrackSelector(this)
        val loadControl = DefaultLoadControl()
        exoPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build()
        findViewById<PlayerView>(R.id.video_view).player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                // The screen stays on only while playback is wanted and the player is neither idle
                // nor ended. For example, buffering with playWhenReady true keeps it on, while a
                // paused or finished player lets it sleep.
                findViewById<PlayerView>(R.id.video_view).keepScreenOn =
                    !(playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) && playWhenReady
            }
        })
    }

    private fun play(url: String) {
        val mediaSource = getMediaSource(url)
        exoPlayer.prepare(mediaSource)
        // Setting playWhenReady after prepare starts playback as soon as enough media is buffered.
        exoPlayer.playWhenReady = true
    }

    private fun getMediaSource(url: String): MediaSource {
        val userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        val extension = File(url).extension;
        // The comparison is exact and case-sensitive, so only a path ending in lowercase "m3u8"
        // (for example "live/index.m3u8") selects HLS.
        if (extension == "m3u8") {
            return HlsMediaSource.Factory(DefaultDataSourceFactory(this, userAgent))
                .createMediaSource(MediaItem.fromUri(url));
        }
        // Any other extension, or none, is played as a single progressive file.
        return ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this, userAgent))
            .createMediaSource(MediaItem.fromUri(url));
    }

    private fun releasePlayer() {
        exoPlayer.stop()
        // After release the player cannot be used again, which is why this runs only from
        // onDestroy.
        exoPlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; the player and its prepared source are kept until onDestroy releases them.
        exoPlayer.playWhenReady = false
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.playWhenReady = false
    }

}
