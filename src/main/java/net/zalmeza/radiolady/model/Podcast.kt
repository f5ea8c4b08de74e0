/*
 * A podcast as Gson parses it, passed between screens as a Parcelable and offered to a media
 * browser as a browsable item. The Parcel constructor must read in exactly the order writeToParcel
 * writes: id, title, picture, url.
 */
package net.zalmeza.radiolady.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.google.gson.annotations.SerializedName

import net.zalmeza.radiolady.RadioPlayer.PODCASTS_DETAILS

/**
 * A podcast show; url is the document that lists its episodes.
 */
data class Podcast(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("picture")
    val picture: String,
    @SerializedName("url")
    val url: String
) : Parcelable {

    /**
     * The !! reads hold because writeToParcel only ever writes the three non-null String fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(picture)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A browsable node whose media id, "__PODCASTS_DETAILS__" and the id, lists its episodes.
     */
    val mediaItem: MediaBrowserCompat.MediaItem
        get() {
            // This is built anew on every read of the property. The test tree uses the result as
            // the parent id that lists a podcast's episodes, such as __PODCASTS_DETAILS__202.
            val description = MediaDescriptionCompat.Builder()
                .setMediaId("$PODCASTS_DETAILS$id")
                .setIconUri(Uri.parse(picture))
                .setTitle(title)
                .build()

            // FLAG_BROWSABLE, without FLAG_PLAYABLE, makes a browser open the podcast as a folder
            // rather than play it.
            return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
        }

    /**
     * The companion object is itself named CREATOR, which gives Parcelable the static field it
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<Podcast> {
        override fun createFromParcel(parcel: Parcel): Podcast {
            return Podcast(parcel)
        }

        override fun newArray(size: Int): Array<Podcast?> {
            return arrayOfNulls(size)
        }
    }
}
