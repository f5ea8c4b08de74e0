/*
 * Holds the item now playing and keeps three derived forms of it: a MediaDescriptionCompat, a
 * MediaMetadataCompat and a cast MediaQueueItem. An ExoPlayer MediaItem is converted from the
 * queue item on each read. The init block builds all three from default field values, so the
 * lateinit properties are set before any read. The updateWith overloads copy fields from a song or
 * a station, then load the artwork with Glide. Some forms are rebuilt only in that load's
 * callback.
 */
package net.zalmeza.radiolady.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.cast.DefaultMediaItemConverter
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage

class CurrentTrack {

    /**
     * Rebuilt only by updateMediaQueueItem, which runs from init and the station overload.
     */
    lateinit var mediaQueueItem: MediaQueueItem
    private val mediaItemConverter = DefaultMediaItemConverter()

    /**
     * Converted on every access, so it follows the latest mediaQueueItem.
     */
    val mediaItem: MediaItem
        get() {
            return mediaItemConverter.toMediaItem(mediaQueueItem)
        }

    lateinit var mediaDescription: MediaDescriptionCompat
    lateinit var mediaMetadataCompat: MediaMetadataCompat

    /**
     * These defaults feed the first descriptions built in init.
     */
    var id: String = "0"
    var title: String = ""
    var subTitle: String = ""
    var description: String = ""
    var bitmapURL: String? = null
    var stream: String? = null
    var bitmap: Bitmap? = null

    init {
        updateMediaDescription()
        updateMediaQueueItem()
        updateMediaMetadataCompat()
    }

    /**
     * Song path: subTitle and stream keep their earlier values, and the queue item is not rebuilt.
     * Description and metadata change only after the artwork loads.
     */
    fun updateWith(songOnair: SongOnair, context: Context, callback: () -> Unit) {
        this.id = songOnair.trackId
        this.title = songOnair.trackName
        this.description = songOnair.artistName
        this.bitmapURL = songOnair.artworkUrl
        updateBitmap(context) {
            updateMediaDescription()
            updateMediaMetadataCompat()
            callback.invoke()
        }
    }

    /**
     * station.title fills both title and subTitle. Artwork falls back from defaultCoverart to
     * picture.
     */
    fun updateWith(station: Station, isHD: Boolean, context: Context, callback: () -> Unit) {
        this.id = station.id.toString()
        this.title = station.title
        this.subTitle = station.title
        this.description = station.subtitle
        this.bitmapURL = station.defaultCoverart
            ?: station.picture
        this.stream = if (isHD) station.streamHd else station.stream
        updateBitmap(context) {
            updateMediaDescription()
            callback()
        }
        // Runs at once, before the artwork arrives; the cast item uses only the URL, not the
        // bitmap.
        updateMediaQueueItem()
    }

    private fun updateMediaDescription() {
        // Subtitle shows description and description shows subTitle. A null URL becomes an empty
        // Uri.
        mediaDescription = MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setIconUri(Uri.parse(bitmapURL ?: ""))
            .setTitle(title)
            .setSubtitle(description)
            .setDescription(subTitle)
            .build()
    }

    private fun updateMediaMetadataCompat() {
        // For a station, the title key gets station.subtitle, and the artist and album keys both
        // get station.title.
        mediaMetadataCompat = MediaMetadataCompat.Builder()
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
            .build()
    }

    private fun updateMediaQueueItem() {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
        metadata.putString(MediaMetadata.KEY_TITLE, description)
        metadata.putString(MediaMetadata.KEY_ARTIST, subTitle)
        metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, title)
        bitmapURL?.let { metadata.addImage(WebImage(Uri.parse(it))) }
        // A null stream gives an empty content id. Every item is marked live with a generic audio
        // type.
        val mediaInfo = MediaInfo.Builder(stream ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setContentType("audio/x-unknown")
            .setMetadata(metadata)
            .build()
        mediaQueueItem = MediaQueueItem.Builder(mediaInfo)
            .build()
    }

    /**
     * With a null bitmapURL nothing loads, and the callback is not called.
     */
    private fun updateBitmap(context: Context, callback: () -> Unit) {
        bitmapURL?.let {
            Glide.with(context)
                .asBitmap()
                .load(it)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmap = resource
                        callback.invoke()
                    }

                    // Nothing is released; the bitmap field keeps its last loaded value.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                })
        }
    }

}
