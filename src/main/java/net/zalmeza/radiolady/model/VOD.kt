/*
 * Holds one VOD entry that Gson maps from the JSON keys id, title, picture and url, and lets
 * Android pass it between components as a Parcelable. The parcel layout is fixed: an int id, then
 * title, picture and url as strings, in that order on both write and read. getMainScreen turns the
 * entry into a MainScreen for display.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VOD(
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
         * Reads the fields back in the same order writeToParcel wrote them; each !! means a null
         * string in the parcel throws NullPointerException rather than building a VOD with a null
         * field.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!) {
        }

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
         * Builds a MainScreen tagged with MainScreenType.VOD.value, passing url in three argument
         * slots, picture in one, an empty string as the third argument and null in three others.
         */
        fun getMainScreen(): MainScreen {
                return MainScreen(
                        id,
                        title,
                        "",
                        MainScreenType.VOD.value,
                        url,
                        null,
                        null,
                        picture,
                        null,
                        url,
                        url
                )
        }

        /**
         * Naming the companion object CREATOR exposes it as the static CREATOR field that Android
         * looks up to recreate VOD instances.
         */
        companion object CREATOR : Parcelable.Creator<VOD> {
                override fun createFromParcel(parcel: Parcel): VOD {
                        return VOD(parcel)
                }

                override fun newArray(size: Int): Array<VOD?> {
                        return arrayOfNulls(size)
                }
        }
}
