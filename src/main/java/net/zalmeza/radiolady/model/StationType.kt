/*
 * Lists the four kinds of station, each mapped to a lowercase JSON value through SerializedName.
 * In a parcel the constant's name is stored, not its value, and valueOf restores it.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class StationType(val value: String) : Parcelable {
    @SerializedName("radio")
    RADIO("radio"),
    @SerializedName("tv")
    TV("tv"),
    @SerializedName("podcast")
    PODCAST("podcast"),
    @SerializedName("vod")
    VOD("vod");

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes name, for example "PODCAST", not value ("podcast").
        dest.writeString(this.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StationType> {
        override fun createFromParcel(parcel: Parcel): StationType {
            val stationTypeName = parcel.readString()
            // valueOf throws IllegalArgumentException for any name that is not a current constant.
            return StationType.valueOf(stationTypeName)
        }

        override fun newArray(size: Int): Array<StationType?> {
            return arrayOfNulls(size)
        }
    }
}
