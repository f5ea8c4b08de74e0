/*
 * Wraps a RadioPlayerService for a screen: construction binds the control view to the service's
 * ExoPlayer and sets up casting, and playback calls pass straight to the service. Song-on-air
 * updates are relayed to at most one listener, which addListener replaces and removeListener
 * clears; cast player changes are ignored.
 */
package net.zalmeza.radiolady.RadioPlayer

import android.view.KeyEvent

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.framework.CastContext

import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station

class RadioPlayer(private val service: RadioPlayerService, private val localPlayerView: PlayerControlView, castContext: CastContext?) {

    var station: Station? = null
    private var mListener: OnRadioPlayerUpdateListener? = null

    /**
     * Read from the service on each access, so it follows whatever player the service currently
     * holds.
     */
    val player: SimpleExoPlayer
        get() = service.player

    init {
        localPlayerView.player = service.player
        localPlayerView.requestFocus()

        service.setupCastPlayer(localPlayerView, castContext)

        service.addListener(object : RadioPlayerService.OnRadioPlayerServiceUpdateListener {
            override fun onSongOnAirUpdate(songOnair: SongOnair?) {
                // Updates arriving while no listener is registered are dropped.
                mListener?.onSongOnAirUpdate(songOnair)
            }

            override fun onCastPlayerChange(isCastPlayer: Boolean) {
            }
        })
    }

    val isPlaying: Boolean
        get() = service.isPlaying()


    fun load(station: Station) {
        this.station = station
        service.prepare(station)
    }


    fun pause() {
        service.pause()
    }

    fun play() {
        service.play()
    }

    fun stop() {
        service.stop()
    }

    fun reset() {
        service.reset()
    }

    fun addListener(listener: OnRadioPlayerUpdateListener) {
        mListener = listener
    }

    fun removeListener() {
        mListener = null
    }

    interface OnRadioPlayerUpdateListener {
        fun onSongOnAirUpdate(songOnair: SongOnair?)
    }

    /**
     * Lets the control view handle media keys; true means it consumed the event.
     */
    fun dispatchKeyEvent(event: KeyEvent) : Boolean {
        return localPlayerView.dispatchKeyEvent(event)
    }
}
