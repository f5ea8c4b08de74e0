/*
 * Describes one station as read from JSON, with its type, stream URLs and artwork. It can be
 * converted into a MainScreen entry or a playable media-browser item, and it can be written to a
 * Parcel. The parcel holds the fields in a fixed order, and stationType is written through its own
 * writeToParcel inside that sequence.
 */
package net.zalmeza.radiolady.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.google.gson.annotations.SerializedName

data class Station(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("subtitle")
        val subtitle: String,
        @SerializedName("station_type")
        val stationType: StationType,
        @SerializedName("stream")
        val stream: String?,
        @SerializedName("stream_hd")
        val streamHd: String?,
        @SerializedName("song_onair")
        val songOnair: String?,
        @SerializedName("default_coverart")
        val defaultCoverart: String?,
        @SerializedName("picture")
        val picture: String?

) : Parcelable {

    /**
     * True only when streamHd is non-null and not empty, so a null or "" HD stream both count as
     * no HD.
     */
    val hasHD: Boolean
        get() = streamHd?.isNotEmpty() == true

    // Converters //
    ////////////////
    val mainScreen: MainScreen
        get() {
            // Exhaustive over every StationType constant with no else branch, so adding a constant
            // will not compile until a matching MainScreenType branch is added here.
            val mainScreenType = when (stationType) {
                StationType.RADIO -> MainScreenType.RADIO
                StationType.PODCAST -> MainScreenType.PODCAST
                StationType.TV -> MainScreenType.TV
                StationType.VOD -> MainScreenType.VOD
            }
            // stream is passed three times: as stream, as url and as media.
            return MainScreen(
                    id = id,
                    title = title,
                    subtitle = subtitle,
                    typeDescription = mainScreenType.value,
                    stream = stream,
                    streamHd = streamHd,
                    songOnair = songOnair,
                    picture = picture,
                    defaultCoverart = defaultCoverart,
                    url = stream,
                    media = stream
            )
        }

    val mediaItem: MediaBrowserCompat.MediaItem
        get() {
            // The icon comes from defaultCoverart rather than picture; when defaultCoverart is
            // null, an empty string is parsed instead.
            val description = MediaDescriptionCompat.Builder()
                    .setMediaId(id.toString())
                    .setIconUri(Uri.parse(defaultCoverart ?: ""))
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .build()
            // Flagged only as playable, not browsable, so a media browser treats it as a leaf
            // item.
            return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }

    // Parcelable //
    ////////////////

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(subtitle)
        // Writes the type as its name string between subtitle and stream, and
        // StationType.createFromParcel reads it back at that same position.
        stationType.writeToParcel(dest, flags)
        dest.writeString(stream)
        dest.writeString(streamHd)
        dest.writeString(songOnair)
        // defaultCoverart is written before picture, unlike the constructor's declaration order;
        // the reader follows this write order.
        dest.writeString(defaultCoverart)
        dest.writeString(picture)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station {
            // Named arguments follow writeToParcel's order, so each read lines up with the
            // matching write.
            return Station(
                    id = parcel.readInt(),
                    title = parcel.readString(),
                    subtitle = parcel.readString(),
                    stationType = StationType.createFromParcel(parcel),
                    stream = parcel.readString(),
                    streamHd = parcel.readString(),
                    songOnair = parcel.readString(),
                    defaultCoverart = parcel.readString(),
                    picture = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Station?> {
            return arrayOfNulls(size)
        }
    }

}
