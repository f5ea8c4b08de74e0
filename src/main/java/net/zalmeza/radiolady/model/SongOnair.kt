/*
 * Holds one track record that Gson fills from JSON and Realm stores under trackId as primary key.
 * Parcelable lets it pass between Android components, and the station property turns it into a
 * playable podcast Station. Realm needs the class to be open, and the default values give it a
 * no-argument constructor.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.util.Date

@RealmClass
open class SongOnair(
        @SerializedName("trackId")
        @PrimaryKey
        var trackId: String = "0",
        @SerializedName("artistName")
        var artistName: String = "",
        @SerializedName("trackName")
        var trackName: String = "",
        @SerializedName("artworkUrl1000")
        var artworkUrl: String = "",
        @SerializedName("isSong")
        var isSong: Boolean = false,
        @SerializedName("trackViewUrl")
        var trackViewUrl: String = "",
        @SerializedName("previewUrl")
        var previewUrl: String = ""
) : Parcelable, RealmModel {

    /**
     * Set when the object is constructed and never written to the parcel, so a copy read back from
     * a parcel gets a new timestamp.
     */
    var date = Date()

    // Parcelable //
    ////////////////

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel exactly.
        dest.writeString(trackId)
        dest.writeString(artistName)
        dest.writeString(trackName)
        dest.writeString(artworkUrl)
        // Parcel has no boolean write here, so isSong is stored as 1 or 0.
        dest.writeInt((if (isSong) 1 else 0))
        dest.writeString(trackViewUrl)
        dest.writeString(previewUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SongOnair> {
        override fun createFromParcel(parcel: Parcel): SongOnair {
            return SongOnair(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SongOnair?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * trackId.toInt() throws NumberFormatException for a non-numeric id; for example, "123"
     * becomes station id 123. The preview URL becomes the stream, and every other optional field
     * is null.
     */
    val station: Station
        get() = Station(
                id = trackId.toInt(),
                title = trackName,
                subtitle = artistName,
                stationType = StationType.PODCAST,
                stream = previewUrl,
                streamHd = null,
                songOnair = null,
                picture = artworkUrl,
                defaultCoverart = null
        )
}
