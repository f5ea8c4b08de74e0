/*
 * Checks how the player service hands playback to a cast session and takes it back, driving
 * MainActivity through the helpers in TestApp. Each test starts a player service through
 * launchMain, and tearDown destroys it so that its player posts nothing into the next test. The
 * cast test gives the service a mocked CastContext, captures the session listener the service
 * registers with it, and then fires session start and end by hand.
 */
package net.zalmeza.radiolady

import android.net.Uri

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.onesignal.OneSignal

import net.zalmeza.radiolady.RadioPlayer.RadioPlayerService
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushAndCastTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun oneSignalStartsWithTheAppAndMainActivityAsksForNotificationsWithoutCastThere() {
        launchMain()
        // settle gives the main looper half a second, so a cast player set up late after launch
        // would have time to appear before the null check.
        settle()
        assertTrue(OneSignal.isInitialized)
        assertNull(playerService.castPlayer)
    }

    @Test
    fun aCastSessionTakesOverThePlayingItemAndHandsItBackWhenItEnds() {
        val activity = launchMain().get()
        val sessionManager = mock(SessionManager::class.java)
        val castContext = mock(CastContext::class.java)
        `when`(castContext.sessionManager).thenReturn(sessionManager)
        val controlView = activity.findViewById<PlayerControlView>(R.id.exo_seek_bar)
        playerService.setupCastPlayer(controlView, castContext)
        // ArgumentCaptor.forClass cannot name a generic type, so the raw captor is cast to the
        // CastSession listener type.
        @Suppress("UNCHECKED_CAST")
        val listener = ArgumentCaptor.forClass(SessionManagerListener::class.java) as ArgumentCaptor<SessionManagerListener<CastSession>>
        // The listener has to be captured before any session event, because the test calls its
        // callbacks itself in place of the cast framework.
        verify(sessionManager).addSessionManagerListener(listener.capture(), eq(CastSession::class.java))
        val stream = "${apiServer.baseURL}live/main.wav"
        activity.onListFragmentInteraction(Station(101, "Lady Pop", "Pop hits", StationType.RADIO, stream, null, null, null, null))
        // Local playback must already be running, so that there is a playing item for the cast
        // player to take over.
        waitFor { playerService.isPlaying() }
        val castChanges = mutableListOf<Boolean>()
        playerService.addListener(object : RadioPlayerService.OnRadioPlayerServiceUpdateListener {
            override fun onCastPlayerChange(isCastPlayer: Boolean) {
                castChanges += isCastPlayer
            }

            override fun onSongOnAirUpdate(songOnair: SongOnair?) {}
        })

        val session = mock(CastSession::class.java)
        // Starting a session must report true once, rebind the control view, carry the stream URI
        // and station name over to the cast item, and leave the local player idle while the
        // service still reports playing.
        listener.value.onSessionStarted(session, "session")
        assertEquals(listOf(true), castChanges)
        val castPlayer = playerService.castPlayer as CastPlayer
        assertSame(castPlayer, controlView.player)
        assertEquals(Uri.parse(stream), castPlayer.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals("Lady Pop", castPlayer.currentMediaItem!!.mediaMetadata.albumTitle)
        assertTrue(playerService.isPlaying())
        assertEquals(Player.STATE_IDLE, playerService.player.playbackState)

        // Ending the session must report false, put the local player back on the control view with
        // playWhenReady set, and let it resume the stream.
        listener.value.onSessionEnded(session, 0)
        assertEquals(listOf(true, false), castChanges)
        assertSame(playerService.player, controlView.player)
        assertTrue(playerService.player.playWhenReady)
        waitFor { playerService.isPlaying() }
    }
}
