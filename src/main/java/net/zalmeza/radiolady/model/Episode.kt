/*
 * A podcast episode read from JSON by field name. It can be passed in a Parcel and listed in a
 * media browser. Parcel reads must follow the write order: id, title, subtitle, picture, media.
 * type is not written to the Parcel. It must be set again on a recreated instance before station
 * is read.
 */
package net.zalmeza.radiolady.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.google.gson.annotations.SerializedName

import net.zalmeza.radiolady.RadioPlayer.PODCASTS_DETAILS

data class Episode(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("picture") val picture: String,
    @SerializedName("media") val media: String
) : Parcelable {

    /**
     * Outside the constructor, so equals, copy and the Parcel ignore it. Reading it before
     * assignment throws.
     */
    lateinit var type: StationType

    /**
     * A new Station is built on each read, with media in the stream slot, three nulls, then
     * picture.
     */
    val station: Station
        get() = Station(
            this.id,
            this.title,
            this.subtitle,
            this.type,
            this.media,
            null,
            null,
            null,
            this.picture
        )

    /**
     * Each !! throws if a string in the Parcel is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(picture)
        parcel.writeString(media)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is what Android looks up to rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<Episode> {
        override fun createFromParcel(parcel: Parcel): Episode {
            return Episode(parcel)
        }

        override fun newArray(size: Int): Array<Episode?> {
            return arrayOfNulls(size)
        }
    }


    val mediaItem: MediaBrowserCompat.MediaItem
        get() {
            val description = MediaDescriptionCompat.Builder()
                .setMediaId("$PODCASTS_DETAILS$id")
                .setIconUri(Uri.parse(picture))
                .setTitle(title)
                .setSubtitle(subtitle)
                .build()

            // FLAG_PLAYABLE alone makes the entry a leaf that is played, not browsed.
            return MediaBrowserCompat.MediaItem(
                description,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            )
        }

}
