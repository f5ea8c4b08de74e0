/*
 * Routes media-browser child requests from Android Auto to the matching AndroidAutoDataSource
 * query and sends back the items the data source returns. The root id, the stations and podcasts
 * roots, and any id containing the podcast-details marker each pick one query. A details request
 * also records its id in currentPodcastId. createRootExtras supplies the extras a browser service
 * returns with its root, turning on search and list-style layout.
 */
package net.zalmeza.radiolady.media

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import net.zalmeza.radiolady.RadioPlayer.AndroidAutoDataSource

const val BROWSABLE_ROOT = "/"
const val STATIONS_ROOT = "__STATIONS__"
const val PODCASTS_ROOT = "__PODCASTS__"
const val PODCASTS_DETAILS = "__PODCASTS_DETAILS__"

/**
 * Keys and value for the standard Android media browse root extras; CONTENT_STYLE_LIST is the
 * list-style value applied to both browsable and playable items.
 */
private const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"
private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"
private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
private const val CONTENT_STYLE_LIST = 1

class MediaBrowserManager(
    private val androidAuto: AndroidAutoDataSource
) {

    /**
     * Holds the full parent id of the last podcast-details request whose callback ran; it stays
     * empty until then and is only written inside loadChildren.
     */
    var currentPodcastId = ""
        private set

    fun createRootExtras() =
        Bundle().apply {
            putBoolean(MEDIA_SEARCH_SUPPORTED, true)
            putBoolean(CONTENT_STYLE_SUPPORTED, true)
            putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_LIST)
            putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST)
        }

    /**
     * Returns true only if the data-source callback ran before this method returns. A callback
     * that runs later still sends its result, but the method has already returned false. An id
     * that matches nothing sends no result and returns false.
     */
    fun loadChildren(parentMediaId: String, result: MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>): Boolean {
        var retValue= false

        when(parentMediaId) {
            BROWSABLE_ROOT -> androidAuto.getRoot {
                result.sendResult(it)
                retValue= true
            }

            STATIONS_ROOT -> androidAuto.getStations {
                result.sendResult(it)
                retValue= true
            }

            PODCASTS_ROOT -> androidAuto.getPodcasts {
                result.sendResult(it)
                retValue= true
            }
        }

            // Checked separately from the when and ignoring case, so a detail id such as
            // "__podcasts_details__42" still matches. None of the three root ids contains this
            // marker, so at most one query runs per call.
            if(parentMediaId.contains(PODCASTS_DETAILS, true)) {
                androidAuto.getPodcastsDetails(parentMediaId) {
                    currentPodcastId= parentMediaId
                    result.sendResult(it)
                    retValue= true
                }
            }

        return retValue
    }
}
