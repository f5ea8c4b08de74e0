/*
 * Gson builds each drawer entry from the menu JSON, and the Parcelable methods carry it between
 * components. writeToParcel and Creator.createFromParcel must agree on the same order of five
 * strings, with the type stored by its enum constant name.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One drawer entry. Every field has a default, so Gson keeps the default for a key the item
 * does not carry (an ONAIR item has no api_url).
 */
data class MenuItem(
    @SerializedName("label")
    val label: String = "",

    @SerializedName("icon")
    val icon: String = "",

    @SerializedName("type")
    val menuType: MenuType = MenuType.ONAIR,

    @SerializedName("api_url")
    val apiURL: String = "",

    @SerializedName("webview_url")
    val webViewURL: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(icon)
        // This stores the Kotlin constant's name, not its JSON value, so that valueOf can find it
        // again on read.
        parcel.writeString(menuType.name)
        parcel.writeString(apiURL)
        parcel.writeString(webViewURL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MenuItem> = Creator()
    }

    class Creator : Parcelable.Creator<MenuItem> {
        override fun createFromParcel(parcel: Parcel): MenuItem {
            // Reads happen in write order. A reordered write would silently swap the string fields
            // or make valueOf throw.
            return MenuItem(
                parcel.readString()!!,
                parcel.readString()!!,
                MenuType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MenuItem?> {
            return arrayOfNulls(size)
        }
    }
}
