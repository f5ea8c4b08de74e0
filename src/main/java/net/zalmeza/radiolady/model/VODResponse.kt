/*
 * Wraps the VODs object that Gson reads from the JSON key vods. Its parcel form is exactly that of
 * VODs, written and read by delegation.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VODResponse(
        @SerializedName("vods")
        val vods: VODs
) : Parcelable {
    /**
     * Reads the VODs data directly, because writeToParcel writes nothing before it.
     */
    constructor(parcel: Parcel) : this(VODs.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        vods.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VODResponse> {
        override fun createFromParcel(parcel: Parcel): VODResponse {
            return VODResponse(parcel)
        }

        override fun newArray(size: Int): Array<VODResponse?> {
            return arrayOfNulls(size)
        }
    }
}
