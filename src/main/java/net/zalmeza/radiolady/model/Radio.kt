/*
 * Holds one station record that Gson fills from snake_case JSON keys, and turns it into the other
 * shapes the app needs: a MainScreen, a Station and a playable MediaBrowserCompat.MediaItem. It
 * also implements Parcelable by hand. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order. Booleans travel as ints, and mainScreenList travels as a count
 * followed by its entries. mainScreenList is the only var and has no SerializedName key, so code
 * can assign it after the object is built.
 */
package net.zalmeza.radiolady.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import com.google.gson.annotations.SerializedName

data class Radio(
    @SerializedName("id") val id: Int,
    @SerializedName("station_name") val stationName: String,
    @SerializedName("station_subtitle") val stationSubtitle: String,
    @SerializedName("station_type") val stationType: StationType,
    @SerializedName("full_screen_player") val fullScreenPlayer: Boolean,
    @SerializedName("main_stream") val mainStream: String,
    @SerializedName("main_stream_hd") val mainStreamHD: String?,
    @SerializedName("song_onair") val songOnAir: String,
    @SerializedName("song_onair_refresh") val songAirRefresh: Int,
    @SerializedName("onair_picture") val onairPicture: String,
    @SerializedName("onair_picture_refresh") val onairPictureRefresh: Int,
    @SerializedName("main_screen_content_refresh") val mainScreenContentRefresh: Int,
    @SerializedName("default_picture") val defaultPicture: String,
    @SerializedName("default_coverart") val defaultCoverArt: String,
    @SerializedName("main_screen_content") val mainScreenContent: String?,
    @SerializedName("main_content_count") val mainContentCount: Int,
    @SerializedName("save_track") val saveTrack: Boolean,
    @SerializedName("recently_played") val recentlyPlayed: Boolean,
    @SerializedName("menu") val menu: Menu,
    var mainScreenList: List<MainScreenList> = mutableListOf()
) : Parcelable {

    fun getMainScreen(): MainScreen {
        val screenType = when(stationType) {
            StationType.RADIO -> MainScreenType.RADIO
            StationType.PODCAST -> MainScreenType.PODCAST
            StationType.TV -> MainScreenType.TV
            StationType.VOD -> MainScreenType.VOD
        }
        // The last two MainScreen arguments are always null, and the refresh intervals,
        // onairPicture and mainScreenContent are not carried over.
        return MainScreen(
            id,
            stationName,
            stationSubtitle,
            screenType.value,
            mainStream,
            mainStreamHD,
            songOnAir,
            defaultPicture,
            defaultCoverArt,
            null,
            null
        )
    }

    /**
     * This is a getter, so each read builds a new Station from the current fields instead of
     * caching one.
     */
    val station: Station get() = Station(
        id, stationName, stationSubtitle, stationType, mainStream, mainStreamHD, songOnAir,
        defaultCoverArt, defaultPicture
    )

    fun getMediaItem(): MediaBrowserCompat.MediaItem {
        // The media id is the numeric id as text (id 7 gives "7"). The icon comes from
        // defaultCoverArt, not defaultPicture.
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(id.toString())
            .setIconUri(Uri.parse(defaultCoverArt))
            .setTitle(stationName)
            .setSubtitle(stationSubtitle)
            .build()
        // FLAG_PLAYABLE alone marks the item as playable but not browsable.
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    companion object CREATOR : Parcelable.Creator<Radio> {
        override fun createFromParcel(parcel: Parcel): Radio {
            // The reads follow writeToParcel's order. Strings asserted with !! throw if a null was
            // written there; only mainStreamHD and mainScreenContent are read as nullable.
            return Radio(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                StationType.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                Menu.CREATOR.createFromParcel(parcel)
            ).apply {
                // mainScreenList is not a constructor argument here, so apply reads it after
                // construction. A stored count of 2 reads exactly two MainScreenList entries, and
                // a count of 0 leaves an empty list.
                val local = mutableListOf<MainScreenList>()
                val count = parcel.readInt()
                repeat(count) {
                    local += MainScreenList.CREATOR.createFromParcel(parcel)
                }
                mainScreenList = local
            }
        }

        /**
         * This returns an all-null array of the requested size, for the Parcelable framework to
         * fill.
         */
        override fun newArray(size: Int): Array<Radio?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here must match the read at the same position in createFromParcel, or every later
     * field is read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, parcelFlags: Int) {
            parcel.writeInt(id)
            parcel.writeString(stationName)
            parcel.writeString(stationSubtitle)
            stationType.writeToParcel(parcel, parcelFlags)
            parcel.writeInt(if (fullScreenPlayer) 1 else 0)
            parcel.writeString(mainStream)
            parcel.writeString(mainStreamHD)
            parcel.writeString(songOnAir)
            parcel.writeInt(songAirRefresh)
            parcel.writeString(onairPicture)
            parcel.writeInt(onairPictureRefresh)
            parcel.writeInt(mainScreenContentRefresh)
            parcel.writeString(defaultPicture)
            parcel.writeString(defaultCoverArt)
            parcel.writeString(mainScreenContent)
            parcel.writeInt(mainContentCount)
            parcel.writeInt(if (saveTrack) 1 else 0 )
            parcel.writeInt(if (recentlyPlayed) 1 else 0)
            menu.writeToParcel(parcel, parcelFlags)
            // The size is written first so that createFromParcel knows how many entries to read
            // back.
            parcel.writeInt(mainScreenList.size)
            mainScreenList.forEach {
                it.writeToParcel(parcel, parcelFlags)
            }
    }
}
