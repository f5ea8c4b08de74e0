/*
 * Stand-in for ExoPlayer's cast extension (extension-cast is not served): turns a Cast queue item
 * into the MediaItem it describes.
 */
package com.google.android.exoplayer2.ext.cast

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaMetadata as CastMetadata

class DefaultMediaItemConverter {

    fun toMediaItem(mediaQueueItem: MediaQueueItem): MediaItem {
        val mediaInfo = mediaQueueItem.media!!
        val metadata = mediaInfo.metadata
        return MediaItem.Builder()
            .setUri(mediaInfo.contentId)
            .setMimeType(mediaInfo.contentType)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(metadata?.getString(CastMetadata.KEY_TITLE))
                    .setArtist(metadata?.getString(CastMetadata.KEY_ARTIST))
                    .setAlbumTitle(metadata?.getString(CastMetadata.KEY_ALBUM_TITLE))
                    .setArtworkUri(metadata?.images?.firstOrNull()?.url)
                    .build()
            )
            .build()
    }
}
