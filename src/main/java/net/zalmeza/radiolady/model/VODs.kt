/*
 * Holds the VOD list that Gson maps from the JSON key show. It parcels the list as an int count
 * followed by each VOD in list order, and reading rebuilds an ArrayList in the same order.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VODs(
        @SerializedName("show")
        val vods: List<VOD>
) : Parcelable {
    // Reads the VOD count followed by each VOD
    constructor(parcel: Parcel) : this(
            ArrayList<VOD>().apply {
                repeat(parcel.readInt()) { add(VOD.CREATOR.createFromParcel(parcel)) }
            }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count comes first so the constructor knows how many VODs to read. For two entries,
        // that is 2 followed by two groups of an int and three strings.
        parcel.writeInt(vods.size)
        for (vod in vods) {
            vod.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VODs> {
        override fun createFromParcel(parcel: Parcel): VODs {
            return VODs(parcel)
        }

        override fun newArray(size: Int): Array<VODs?> {
            return arrayOfNulls(size)
        }
    }
}
