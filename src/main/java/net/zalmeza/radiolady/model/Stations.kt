/*
 * Wraps the station list that Gson reads from the JSON key "station". The list is parceled as a
 * count followed by each Station's own fields written inline.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Stations(
        @SerializedName("station")
        val stations: List<Station>
) : Parcelable {

    // Parcelable //
    ////////////////

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first so the reader knows how many stations follow; an empty list writes
        // only 0.
        dest.writeInt(stations.size)
        stations.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Stations> {
        override fun createFromParcel(parcel: Parcel): Stations {
            val size = parcel.readInt()
            val stations = ArrayList<Station>(size)
            // Reads exactly size stations back to back, with no separator, so each Station must
            // consume exactly what it wrote.
            for (i in 0 until size) {
                stations.add(Station.createFromParcel(parcel))
            }
            return Stations(stations)
        }

        override fun newArray(size: Int): Array<Stations?> {
            return arrayOfNulls(size)
        }
    }

}
