/*
 * Opens VideoViewActivity with the media, liveStream and title extras and checks how its player
 * and controls differ between a live HLS stream and an ordinary file. Every activity opened goes
 * into opened, and tearDown destroys them all so their players end before the next test. The live
 * case waits for either ready or an error, so a failure shows up as the player's error and not as
 * a timeout.
 */
package net.zalmeza.radiolady

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.ui.PlayerView

import net.zalmeza.radiolady.ui.activities.VideoViewActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VideoViewTest {

    @Test
    fun liveTvPlaysItsHlsStreamWithoutTimesAndAnEpisodePlaysWithThem() {
        val tv = open("${apiServer.baseURL}tv/live.m3u8", true)
        val tvPlayer = tv.findViewById<PlayerView>(R.id.video_view).player!!
        assertEquals("Lady TV", tv.findViewById<TextView>(R.id.videoTitleTextView).text)
        // With liveStream true the position, progress bar and duration views must be gone.
        listOf(R.id.exo_position, R.id.exo_progress, R.id.exo_duration).forEach { assertEquals(View.GONE, tv.findViewById<View>(it).visibility) }
        waitFor { tvPlayer.playbackState == Player.STATE_READY || tvPlayer.playerError != null }
        assertNull(tvPlayer.playerError)
        // The manifest is an HlsManifest only when the m3u8 was loaded as HLS, and the item must
        // also be live and set to play.
        assertTrue(tvPlayer.currentManifest is HlsManifest && tvPlayer.isCurrentMediaItemLive && tvPlayer.playWhenReady)

        val episode = open("${apiServer.baseURL}stream/preview.wav", false)
        val episodePlayer = episode.findViewById<PlayerView>(R.id.video_view).player!!
        listOf(R.id.exo_position, R.id.exo_progress, R.id.exo_duration).forEach { assertEquals(View.VISIBLE, episode.findViewById<View>(it).visibility) }
        // Any state past idle and buffering means preparation finished, whether the player is
        // ready or has ended.
        waitFor { episodePlayer.playbackState != Player.STATE_BUFFERING && episodePlayer.playbackState != Player.STATE_IDLE }
        // A plain audio file has no manifest, so currentManifest must stay null.
        assertNull(episodePlayer.currentManifest)
        assertEquals("${apiServer.baseURL}stream/preview.wav", episodePlayer.currentMediaItem!!.localConfiguration!!.uri.toString())

        // The back button must finish the activity.
        episode.findViewById<View>(R.id.backButton).performClick()
        assertTrue(episode.isFinishing)
    }

    @After
    fun tearDown() = opened.forEach { it.destroy() }

    /**
     * Filled by open and emptied by nothing else; tearDown destroys each controller in it.
     */
    private val opened = mutableListOf<ActivityController<VideoViewActivity>>()

    private fun open(media: String, liveStream: Boolean): VideoViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoViewActivity::class.java)
            .putExtra("media", media).putExtra("liveStream", liveStream).putExtra("title", "Lady TV")
        return Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup().also { opened += it }.get()
    }
}
