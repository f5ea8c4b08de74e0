/*
 * Robolectric tests for the player: the mini and full player views and their buttons, the HD
 * stream choice and its stored setting, song-on-air polling and its fallback, and control through
 * notification broadcasts and the media session. Tests launch the main activity, which starts and
 * binds RadioPlayerService, then act on the bound playerService. Button clicks go through click so
 * the main looper is idled before the assertions. rock builds a station with both normal and HD
 * streams on the test server. Notification checks read the last notification the service posted,
 * and sessionTitle reads the session's stored metadata by reflection.
 */
package net.zalmeza.radiolady

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.exoplayer2.Player

import java.io.File
import java.time.Duration

import net.zalmeza.radiolady.RadioPlayer.RadioPlayerService
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.ui.activities.MainActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun aPlayedStationShowsInTheMiniPlayerAndTheButtonsDriveTheService() {
        val app = RuntimeEnvironment.getApplication()
        val activity = launchMain().get()
        // Launching starts the player service and binds exactly one connection to it.
        assertEquals(RadioPlayerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, shadowOf(app).boundServiceConnections.size)

        // Playing a station fills the mini player with its title and subtitle; the wait also needs
        // its image to load.
        activity.onListFragmentInteraction(rock())
        assertEquals("Lady Rock", text(activity, R.id.mini_player_title))
        assertEquals("Rock and HD", text(activity, R.id.mini_player_subtitle))
        waitFor { playing(activity) && activity.findViewById<ImageView>(R.id.mini_player_image).drawable != null }

        // Full player pause only pauses, while mini pause and full stop bring the player to idle;
        // after each, both pause buttons must agree.
        click(activity, R.id.full_player_pause)
        waitFor { !playerService.isPlaying() && !playing(activity) }
        click(activity, R.id.full_player_play)
        waitFor { playerService.isPlaying() && playing(activity) }
        click(activity, R.id.mini_player_pause)
        waitFor { playerService.player.playbackState == Player.STATE_IDLE && !playing(activity) }
        click(activity, R.id.mini_player_play)
        waitFor { playerService.isPlaying() && playing(activity) }
        click(activity, R.id.full_player_stop)
        waitFor { playerService.player.playbackState == Player.STATE_IDLE && !playing(activity) }
    }

    @Test
    fun playAndPauseButtonsFollowThePlayerState() {
        val activity = launchMain().get()
        // Pause shows only while buffering or ready with playWhenReady; paused, idle and ended
        // show play instead.
        for ((state, playWhenReady, showsPause) in listOf(
            Triple(Player.STATE_BUFFERING, true, true), Triple(Player.STATE_READY, true, true),
            Triple(Player.STATE_READY, false, false), Triple(Player.STATE_IDLE, true, false),
            Triple(Player.STATE_ENDED, true, false)
        )) {
            activity.updateUI(playWhenReady, state)
            assertEquals(showsPause, playing(activity))
            assertEquals(!showsPause, activity.findViewById<View>(R.id.full_player_play).visibility == View.VISIBLE)
        }
    }

    @Test
    fun fullPlayerOpensFromTheMiniPlayerAndClosesByCloseBackOrAFlingDown() {
        val activity = launchMain().get()
        activity.onListFragmentInteraction(rock())
        val fullPlayer = activity.findViewById<View>(R.id.full_player)
        // Three ways to close the full player: the close button, back, and a downward fling from
        // 300 to 600.
        val closes = listOf<() -> Unit>(
            { click(activity, R.id.full_player_close) },
            { activity.onBackPressed() },
            { fling(fullPlayer, 300f, 600f) }
        )
        for (close in closes) {
            click(activity, R.id.mini_player)
            assertEquals(View.VISIBLE, fullPlayer.visibility)
            // The action bar hides while the full player is open and returns once it closes.
            assertFalse(activity.supportActionBar!!.isShowing)
            close()
            waitFor { fullPlayer.visibility == View.INVISIBLE }
            assertTrue(activity.supportActionBar!!.isShowing)
        }
        click(activity, R.id.mini_player)
        // An upward fling (600 to 300) must not close it; the wait lets any animation end before
        // checking that it is still visible.
        fling(fullPlayer, 600f, 300f)
        waitFor { fullPlayer.animation?.hasEnded() != false }
        assertEquals(View.VISIBLE, fullPlayer.visibility)
    }

    @Test
    fun hdIsOfferedForHdStationsAndItsStoredChoiceReplaysTheHdStream() {
        var activity = launchMain().get()
        val hd = activity.findViewById<View>(R.id.full_player_hd)
        // Without streamHd the HD toggle is disabled.
        activity.onListFragmentInteraction(rock().copy(streamHd = null))
        assertFalse(hd.isEnabled)
        activity.onListFragmentInteraction(rock())
        assertTrue(hd.isEnabled && !hd.isSelected)
        assertEquals("${apiServer.baseURL}live/main.wav", streamUri())

        // Selecting HD switches the player to the HD stream.
        hd.performClick()
        assertTrue(hd.isSelected)
        assertEquals("${apiServer.baseURL}live/main_hd.wav", streamUri())

        // After restarting the service and activity, the same station must come back with HD
        // selected and playing the HD stream, so the choice is stored; turning it off returns to
        // the normal stream.
        stopPlayerService()
        activity = launchMain().get()
        activity.onListFragmentInteraction(rock())
        assertTrue(activity.findViewById<View>(R.id.full_player_hd).isSelected)
        assertEquals("${apiServer.baseURL}live/main_hd.wav", streamUri())
        activity.findViewById<View>(R.id.full_player_hd).performClick()
        assertEquals("${apiServer.baseURL}live/main.wav", streamUri())
    }

    @Test
    fun songOnAirIsPolledOnItsIntervalUntilPausedAndFailuresShowTheStation() = withChangingApi { root ->
        val activity = launchMain().get()
        val song = File(root, "songonair.json")
        activity.findViewById<View>(R.id.main_onair_play_button).performClick()
        // The session's first song metadata can be replaced by the connector's as the stream and the
        // station's picture arrive, so here the wait is for the service to have written it.
        waitFor { text(activity, R.id.mini_player_subtitle) == "Test Tone" && playerService.lastTitle == "Test Tone" }
        settle()
        // For a song, the artist becomes the mini player title and the session's metadata title,
        // the track its subtitle, and the notification title joins track and artist.
        assertEquals("The Samples", text(activity, R.id.mini_player_title))
        assertEquals("Test Tone - The Samples", notificationText(Notification.EXTRA_TITLE))
        assertEquals("The Samples", playerService.currentTrack.mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE))

        // Changing the track name and id, then 15 seconds of looper time, runs the next poll.
        song.writeText(song.readText().replace("Test Tone", "Second Song").replace("5001", "5002"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor { text(activity, R.id.mini_player_subtitle) == "Second Song" && sessionTitle() == "Second Song" }
        assertEquals("Second Song - The Samples", notificationText(Notification.EXTRA_TITLE))

        // With the document gone the fetch fails, and the mini player falls back to the station's
        // own title and subtitle.
        song.delete()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor { text(activity, R.id.mini_player_title) == "Radio Lady" }
        assertEquals("Songs all day", text(activity, R.id.mini_player_subtitle))

        // A new song is written, then pausing must stop polling: after 30 seconds the title still
        // shows the station.
        song.writeText("""{"trackId": "5003", "artistName": "Late", "trackName": "Third Song", "isSong": true}""")
        click(activity, R.id.full_player_pause)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { !playerService.isPlaying() }
        assertEquals("Radio Lady", text(activity, R.id.mini_player_title))
    }

    @Test
    fun onlyRadioStationsWithASongSourceAndAnIntervalArePolledUntilStopped() = withChangingApi { root ->
        launchMain()
        val song = File(root, "songonair.json")
        val base = System.getProperty(API.BASE_URL_PROPERTY)
        // A radio station whose song source is the editable songonair document.
        val radio = Station(7, "Polled", "", StationType.RADIO, "${base}live/main.wav", null, "${base}songonair.json", null, null)
        val stop: (RadioPlayerService) -> Unit = { it.stop() }
        val destroy: (RadioPlayerService) -> Unit = { stopPlayerService() }
        // Only the first case is still polled later: a podcast, a zero interval, a stopped player
        // and a stopped service all keep First.
        val cases = listOf(
            Triple(radio, 15, null) to true,
            Triple(radio.copy(stationType = StationType.PODCAST), 15, null) to false,
            Triple(radio, 0, null) to false,
            Triple(radio, 15, stop) to false,
            Triple(radio, 15, destroy) to false
        )
        for ((case, polled) in cases) {
            val (station, refresh, end) = case
            // Captured before the case runs, so the assertions keep using this instance even after
            // destroy stops the service.
            val service = playerService
            // Resets trackName to First whatever an earlier case left in the document.
            song.writeText(song.readText().replace(Regex("\"trackName\": \"[^\"]*\""), "\"trackName\": \"First\""))
            service.songAirRefresh = refresh
            service.prepare(station)
            waitFor { service.currentSongOnair?.trackName == "First" }
            settle()
            end?.invoke(service)
            song.writeText(song.readText().replace("\"First\"", "\"Later\""))
            // Sixteen seconds passes one full 15-second interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
            if (polled) waitFor { service.currentSongOnair?.trackName == "Later" } else settle()
            assertEquals(if (polled) "Later" else "First", service.currentSongOnair?.trackName)
        }
    }

    @Test
    fun theServiceNotificationAndSessionControlThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        val activity = launchMain().get()
        // The service posts a foreground notification as soon as it starts.
        assertNotNull(shadowOf(playerService).lastForegroundNotification)
        activity.onListFragmentInteraction(rock())
        waitFor { playerService.isPlaying() && actions() == listOf("Stop", "Pause") }
        val channel = playerService.getSystemService(NotificationManager::class.java).getNotificationChannel(playerNotification().channelId)
        // The channel's importance is above none, so the notification can be shown.
        assertTrue(channel.importance > NotificationManager.IMPORTANCE_NONE)

        // Pause, play and stop broadcasts, limited to this package, drive the service like the
        // notification's buttons.
        app.sendBroadcast(Intent("pause-action").setPackage(app.packageName))
        waitFor { !playerService.isPlaying() && actions() == listOf("Stop", "Play") }
        app.sendBroadcast(Intent("play-action").setPackage(app.packageName))
        waitFor { playerService.isPlaying() }
        app.sendBroadcast(Intent("stop-action").setPackage(app.packageName))
        waitFor { playerService.player.playbackState == Player.STATE_IDLE }

        // The media session's callbacks play, pause and stop the same player.
        val session = sessionCallback(playerService)
        session.onPlay()
        waitFor { playerService.isPlaying() }
        session.onPause()
        waitFor { !playerService.isPlaying() }
        session.onStop()
        waitFor { playerService.player.playbackState == Player.STATE_IDLE }

        // Dismissing the notification fires its delete intent, which stops the service.
        playerNotification().deleteIntent.send()
        waitFor { shadowOf(playerService).isStoppedBySelf }
    }

    /**
     * Lady Rock with both a normal and an HD stream and no song source.
     */
    private fun rock() = Station(
        102, "Lady Rock", "Rock and HD", StationType.RADIO, "${apiServer.baseURL}live/main.wav",
        "${apiServer.baseURL}live/main_hd.wav", null, "${apiServer.baseURL}images/rock.png", "${apiServer.baseURL}images/rock.png"
    )

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun playing(activity: MainActivity) =
        activity.findViewById<View>(R.id.mini_player_pause).visibility == View.VISIBLE &&
            activity.findViewById<View>(R.id.full_player_pause).visibility == View.VISIBLE

    /**
     * Sends down, move and up events 50 ms apart at x 100, moving from fromY to toY; a larger toY
     * drags downward.
     */
    private fun fling(view: View, fromY: Float, toY: Float) {
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100f, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 100f, (fromY + toY) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, 100f, toY, 0))
    }

    /**
     * URI of the stream the player is loaded with.
     */
    private fun streamUri() = playerService.player.currentMediaItem!!.localConfiguration!!.uri.toString()

    /** The metadata that the service last gave its media session (Robolectric's controllers do not read it back). */
    private fun sessionTitle(): String? {
        // Walks up the class hierarchy to the class that declares mMetadata, since the runtime
        // class may be a subclass of it.
        val impl = sessionImpl(playerService)
        var type: Class<*> = impl.javaClass
        while (type.declaredFields.none { it.name == "mMetadata" }) type = type.superclass
        val metadata = type.getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat?
        return metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
    }

    /**
     * The last notification the service posted.
     */
    private fun playerNotification() =
        shadowOf(playerService.getSystemService(NotificationManager::class.java)).allNotifications.last()

    private fun notificationText(key: String) = playerNotification().extras.getCharSequence(key).toString()

    /**
     * Titles of the playback actions on that notification, in order, other actions dropped.
     */
    private fun actions() = playerNotification().actions.orEmpty().map { it.title.toString() }.filter { it in listOf("Stop", "Play", "Pause") }
}
