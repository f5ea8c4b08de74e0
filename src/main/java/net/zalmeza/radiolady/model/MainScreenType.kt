/*
 * Lists the kinds of main-screen entry, each carrying the lowercase string used in JSON. `from`
 * looks up a constant by that string. Parcelling instead writes the constant name, such as
 * "RADIO", and reads it back with `valueOf`, so the two string forms are not interchangeable.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class MainScreenType(val value: String): Parcelable {

    @SerializedName("radio")
    RADIO("radio"),

    @SerializedName("tv")
    TV("tv"),

    @SerializedName("podcast")
    PODCAST("podcast"),

    @SerializedName("vod")
    VOD("vod"),

    @SerializedName("nothing")
    NOTHING("nothing"),

    @SerializedName("web")
    WEB("web");


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MainScreenType> = Creator()

        // Throws NoSuchElementException when no type has the given value
        fun from(findValue: String): MainScreenType = values().first{ it.value == findValue }
    }

    class Creator : Parcelable.Creator<MainScreenType> {
        override fun createFromParcel(parcel: Parcel): MainScreenType {
            // `valueOf` expects the name, such as "TV"; passing "tv" would throw
            // `IllegalArgumentException`.
            return MainScreenType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MainScreenType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes `name` rather than `value`, to match `valueOf` in `Creator`.
        parcel.writeString(name)
    }
}
