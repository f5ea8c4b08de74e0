/*
 * Models one main-screen entry as a Realm object keyed by `id`, filled by Gson from JSON and
 * passed between Android components as a Parcelable. Gson maps JSON keys onto the mutable fields;
 * the JSON key "function" lands in `typeDescription`. `type` is worked out from `typeDescription`
 * each time it is read. Parcelling writes `id` and then ten strings in a fixed order, and
 * `Creator` reads them back in that same order. Equality and hashing use only `id`.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor.
 */
@RealmClass
open class MainScreen(
    id: Int = 0,
    title: String = "",
    subtitle: String = "",
    typeDescription: String = MainScreenType.RADIO.value,

    stream: String? = null,
    streamHd: String? = null,
    songOnair: String? = null,
    picture: String? = null,
    defaultCoverart: String? = null,
    url: String? = null,
    media: String? = null

) : Parcelable, RealmModel {

    /**
     * Serves both as the Realm primary key and as the only input to `equals` and `hashCode`.
     */
    @SerializedName("id")
    @PrimaryKey
    open var id = id

    @SerializedName("title")
    open var title: String = title

    @SerializedName("subtitle")
    open var subtitle: String = subtitle

    /**
     * Holds the raw JSON "function" string, such as "radio"; the `type` getter throws for any
     * value that no `MainScreenType` carries.
     */
    @SerializedName("function")
    open var typeDescription: String = typeDescription

    @SerializedName("stream")
    open var stream: String? = stream

    @SerializedName("stream_hd")
    open var streamHd: String? = streamHd

    @SerializedName("song_onair")
    open var songOnair: String? = songOnair

    @SerializedName("picture")
    open var picture: String? = picture

    @SerializedName("default_coverart")
    open var defaultCoverart: String? = defaultCoverart

    @SerializedName("url")
    open var url: String? = url

    @SerializedName("media")
    open var media: String? = media

    // Resolved from typeDescription; throws if the value matches no known type
    val type: MainScreenType
        get() = MainScreenType.from(typeDescription)

    // Creation time of this instance; not written to the parcel
    open var date: Date = Date()

    // region Implementation of Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each write must line up with a read in `Creator.createFromParcel` in the same order.
        // `date` is not written, so an unparcelled copy gets a fresh `Date`.
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        // The raw string is written rather than the enum, so an unknown value parcels without
        // error and only fails when `type` is read.
        parcel.writeString(typeDescription)
        parcel.writeString(stream)
        parcel.writeString(streamHd)
        parcel.writeString(songOnair)
        parcel.writeString(picture)
        parcel.writeString(defaultCoverart)
        parcel.writeString(url)
        parcel.writeString(media)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MainScreen> = Creator()
    }

    class Creator : Parcelable.Creator<MainScreen> {
        override fun createFromParcel(parcel: Parcel): MainScreen {
            // The first three strings use `!!` because they were written from non-null properties;
            // a null read there throws `NullPointerException`.
            return MainScreen(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MainScreen?> {
            return arrayOfNulls(size)
        }
    }

    // endregion

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainScreen) return false
        // Only `id` is compared, so two entries with id 5 but different titles are equal.
        return id == other.id
    }

    override fun hashCode(): Int {
        // Returning `id` itself keeps the hash consistent with `equals`.
        return id
    }

    override fun toString(): String {
        return "MainScreen(id=$id, title='$title', subtitle='$subtitle', typeDescription='$typeDescription', stream=$stream, streamHd=$streamHd, songOnair=$songOnair, picture=$picture, defaultCoverart=$defaultCoverart, url=$url, media=$media)"
    }

}
