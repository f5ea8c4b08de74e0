package net.zalmeza.radiolady.RadioPlayer

import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import net.zalmeza.radiolady.Config
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.Episode
import net.zalmeza.radiolady.model.MenuType
import net.zalmeza.radiolady.model.Podcast
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType

import timber.log.Timber

private const val TAG = "AndroidAutoDataSource"

/**
 * Builds and caches the Android Auto browse tree. A list counts as loaded only when it is
 * non-empty, so an empty or failed fetch is retried on the next call.
 */
class AndroidAutoDataSource {

    var radio: Radio? = null
    private var stationsAPIURL = ""
    private var podcastsAPIURL = ""
    private val api = API()

    // Top-level browsable items (stations and podcasts).
    private var rootList: List<MediaBrowserCompat.MediaItem> = emptyList()

    // List of stations loaded from the API.
    private var stationsList: List<MediaBrowserCompat.MediaItem> = emptyList()

    // List of podcasts loaded from the API.
    private var podcastsList: List<MediaBrowserCompat.MediaItem> = emptyList()

    // List is where all stations' details are cached in memory.
    var stations: List<Station> = emptyList()

    // List is where all podcasts details are cached in memory.
    var podcasts: List<Podcast> = emptyList()


    var podcastDetailsMap = mutableMapOf<String, List<MediaBrowserCompat.MediaItem>>()
    var podcastDetails = mutableMapOf<String, List<Episode>>()


    fun getRoot(callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        // Return the list if it is already loaded
        if (rootList.isNotEmpty()) {
            callback(rootList)
            return
        }

        api.getRadio(object : ApiCallback<Radio> {

            override fun onSuccess(model: Radio) {
                this@AndroidAutoDataSource.radio = model

                val list = ArrayList<MediaBrowserCompat.MediaItem>()

                // Stations come from the Android Auto endpoint
                stationsAPIURL = Config.apiAutoradio

                val description = MediaDescriptionCompat.Builder()
                    .setMediaId(STATIONS_ROOT)
                    .setTitle("Stations")
                    .build()
                list.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))

                // The Podcasts node appears only when the menu has a PODCAST item, and only the
                // first such item's apiURL is used.
                model.menu.items.filter { it.menuType == MenuType.PODCAST }.takeIf { it.isNotEmpty() }?.let { podcastItems ->
                    podcastsAPIURL = podcastItems.first().apiURL

                    val description = MediaDescriptionCompat.Builder()
                        .setMediaId(PODCASTS_ROOT)
                        .setTitle("Podcasts")
                        .build()
                    list.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                }

                this@AndroidAutoDataSource.rootList = list.toList()
                callback(this@AndroidAutoDataSource.rootList)
            }

            override fun onError(error: String) {
                // This point is reached only when the early return above did not fire, so the
                // caller normally gets an empty list.
                callback(rootList)
            }
        })
    }

    fun getStations(callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        // Return the list if it is already loaded
        if (this.stationsList.isNotEmpty()) {
            callback(this.stationsList)
            return
        }

        api.getStations(this.stationsAPIURL, object : ApiCallback<List<Station>> {
            override fun onSuccess(model: List<Station>) {
                // TV stations are dropped here, so neither browsing nor search can return them.
                this@AndroidAutoDataSource.stations = model.filter { it.stationType != StationType.TV }

                this@AndroidAutoDataSource.stationsList = this@AndroidAutoDataSource.stations.map { it.mediaItem}
                callback(this@AndroidAutoDataSource.stationsList)
            }

            override fun onError(error: String) {
                callback(this@AndroidAutoDataSource.stationsList)
            }
        })
    }

    fun getPodcasts(callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        // Return the list if it is already loaded
        if (this.podcastsList.isNotEmpty()) {
            callback(this.podcastsList)
            return
        }

        api.getPodcasts(this.podcastsAPIURL, object : ApiCallback<List<Podcast>> {
            override fun onSuccess(model: List<Podcast>) {
                this@AndroidAutoDataSource.podcasts = model

                this@AndroidAutoDataSource.podcastsList = this@AndroidAutoDataSource.podcasts.map { it.mediaItem}
                callback(this@AndroidAutoDataSource.podcastsList)
            }

            override fun onError(error: String) {
                callback(this@AndroidAutoDataSource.podcastsList)
            }
        })
    }

    fun getPodcastsDetails(key: String, callback: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        // Return the list if it is already loaded
        if (this.podcastDetailsMap[key].orEmpty().isNotEmpty()) {
            callback(this.podcastDetailsMap[key].orEmpty())
            return
        }

        // The key is PODCASTS_DETAILS followed by the podcast id, e.g. "__PODCASTS_DETAILS__42"
        // gives 42. A non-numeric remainder throws NumberFormatException.
        val id = key.replace(PODCASTS_DETAILS, "").toInt()

        // Find the single podcast matching [id] in cache
        val podcast = this.podcasts.filter { it.id == id }.single()

        api.getPodcastDetail(podcast, object : ApiCallback<List<Episode>> {
            override fun onSuccess(model: List<Episode>) {
                this@AndroidAutoDataSource.podcastDetails[key] = model

                this@AndroidAutoDataSource.podcastDetailsMap[key] = this@AndroidAutoDataSource.podcastDetails[key].orEmpty().map { it.mediaItem }

                callback(this@AndroidAutoDataSource.podcastDetailsMap[key].orEmpty())
            }

            override fun onError(error: String) {
                // Nothing is cached on failure, so the next request fetches again.
                callback(emptyList())
            }
        })
    }


    /**
     * Finds the station for a voice search; a focused title search that finds nothing
     * falls back to the free-text query.
     */
    fun search(query: String, extras: Bundle): Station? {
        // Only the ENTRY_CONTENT_TYPE focus searches by title. Any other focus falls through to
        // the query.
        val foundStation = when(extras.getString(MediaStore.EXTRA_MEDIA_FOCUS)) {
            MediaStore.Audio.Media.ENTRY_CONTENT_TYPE -> {
                // Focused selection for the media item.
                // Extract the title or set to an empty string.
                val title = extras.getString(MediaStore.EXTRA_MEDIA_TITLE) ?: ""
                Timber.tag(TAG).d("Focused media search: title='${title}'")
                // Matching is a case-insensitive substring test, and the first station in list
                // order wins. A missing title becomes "", which every title contains, so the first
                // station is returned.
                stations.firstOrNull { it.title.contains(title, true) }
            }
            else -> null
        }

        // With no stations loaded, every branch returns null.
        return foundStation ?: when {
            // Unfocused searches (for example the query is not empty).
            query.isNotBlank() -> {
                Timber.tag(TAG).d("Unfocused search for '${query}'")
                stations.firstOrNull { it.title.contains(query, true) }
            }
            else -> {
                // When the query is empty we want to surface the first
                // available radio in the results list.
                stations.firstOrNull()
            }
        }
    }
}
