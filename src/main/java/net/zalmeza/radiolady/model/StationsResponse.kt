/*
 * Top-level JSON wrapper that holds Stations under the key "stations". It adds no parcel data of
 * its own.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StationsResponse(
        @SerializedName("stations")
        val stations: Stations
) : Parcelable {

    // Parcelable //
    ////////////////

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Delegates straight to Stations, so the parcel bytes are identical to those of the
        // wrapped Stations.
        stations.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StationsResponse> {
        override fun createFromParcel(parcel: Parcel): StationsResponse {
            return StationsResponse(Stations.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<StationsResponse?> {
            return arrayOfNulls(size)
        }
    }

}
