/*
 * Polls the current station's on-air song source through API and feeds each result into
 * CurrentTrack, telling the listener about the new SongOnair and about title changes.
 * startMetadataUpdates stores the station and interval, cancels any running loop, and then, for
 * qualifying stations, launches a loop on coroutineScope. It also issues one direct fetch.
 * stopMetadataUpdates and resumeMetadataUpdates cancel or restart that loop from the stored state.
 * buildMediaMetadata turns CurrentTrack's fields into a media-session metadata object.
 */
package net.zalmeza.radiolady.media

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.CurrentTrack
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType
import timber.log.Timber

class SongOnairMetadataUpdater(
    private val context: Context,
    private val currentTrack: CurrentTrack,
    private val api: API = API(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {

    interface OnMetadataUpdateListener {
        fun onMetadataChanged()
        fun onSongOnAirUpdate(songOnair: SongOnair?)
    }

    /**
     * Compared with currentTrack.title after each update, so onMetadataChanged fires only when the
     * title actually differs from the last one seen.
     */
    private var lastTitle = "examplestream"

    var listener: OnMetadataUpdateListener? = null
    private var currentStation: Station? = null

    var currentSongOnair: SongOnair? = null
        private set

    private var songAirRefresh = 0
    private var updateJob: Job? = null

    /**
     * An error clears the stored song and reports null. A success stores and reports the model,
     * then lets CurrentTrack update and checks the title in its completion block.
     */
    private val callback = object : ApiCallback<SongOnair> {
        override fun onError(error: String) {
            currentSongOnair = null
            listener?.onSongOnAirUpdate(null)
        }

        override fun onSuccess(model: SongOnair) {
            currentSongOnair = model
            listener?.onSongOnAirUpdate(model)

            currentTrack.updateWith(model, context) {
                if (lastTitle != currentTrack.title) {
                    lastTitle = currentTrack.title
                    listener?.onMetadataChanged()
                }
            }
        }
    }

    private fun fetchSongOnair() {
        currentStation?.songOnair?.let { songOnair ->
            Timber.d("$songAirRefresh - $songOnair")
            api.getSongOnair(songOnair, callback)
        }
    }

    /**
     * Runs until updateJob is cancelled, since delay is the cancellation point; an interval of 15
     * waits 15000 ms between fetches.
     */
    private suspend fun periodicFetch() {
        while (true) {
            fetchSongOnair()
            delay(songAirRefresh * 1000L)
        }
    }

    fun startMetadataUpdates(station: Station, refreshInterval: Int) {
        currentStation = station
        songAirRefresh = refreshInterval

        // Cancelling first keeps at most one loop alive when switching stations.
        stopMetadataUpdates()

        if (shouldRefreshArtwork(station)) {
            startPeriodicUpdates()
        }

        // Initial fetch
        station.songOnair?.let { songOnair ->
            api.getSongOnair(songOnair, callback)
        }
    }

    fun stopMetadataUpdates() {
        updateJob?.cancel()
        updateJob = null
    }

    /**
     * Checking updateJob == null avoids launching a second loop while one is still running.
     */
    fun resumeMetadataUpdates() {
        currentStation?.let { station ->
            if (shouldRefreshArtwork(station) && updateJob == null) {
                startPeriodicUpdates()
            }
        }
    }

    private fun startPeriodicUpdates() {
        updateJob = coroutineScope.launch {
            periodicFetch()
        }
    }

    /**
     * Clears only the song state and listener view; CurrentTrack and any running loop are left
     * untouched.
     */
    fun resetMetadata(station: Station) {
        lastTitle = "Examplestream"
        currentSongOnair = null
        listener?.onSongOnAirUpdate(null)
    }

    fun buildMediaMetadata(): MediaMetadataCompat {
        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentTrack.subTitle)
            // A description "A" and title "B" give the subtitle "A - B".
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                "${currentTrack.description} - ${currentTrack.title}")
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.description)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentTrack.subTitle)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentTrack.bitmapURL)
        }.build()
    }

    /**
     * All three must hold. With an interval of 0, polling stays off, but startMetadataUpdates
     * still makes its single fetch.
     */
    private fun shouldRefreshArtwork(station: Station): Boolean {
        return station.songOnair != null &&
                station.stationType == StationType.RADIO &&
                songAirRefresh > 0
    }
}
