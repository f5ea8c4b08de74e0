/*
 * Wraps the list of Episode objects that Gson reads from the JSON key item. It parcels the list as
 * an int count followed by each episode's own data, so Episode.CREATOR must read exactly what
 * writeToParcel wrote, or every later episode is read from the wrong position.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VODDetail(
        @SerializedName("item")
        val episodes: List<Episode>
) : Parcelable {
    // Reads the episode count followed by each episode
    constructor(parcel: Parcel) : this(
            ArrayList<Episode>().apply {
                // A count of 0 adds nothing, leaving an empty list.
                repeat(parcel.readInt()) { add(Episode.CREATOR.createFromParcel(parcel)) }
            }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(episodes.size)
        for (episode in episodes) {
            episode.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VODDetail> {
        override fun createFromParcel(parcel: Parcel): VODDetail {
            return VODDetail(parcel)
        }

        override fun newArray(size: Int): Array<VODDetail?> {
            return arrayOfNulls(size)
        }
    }
}
