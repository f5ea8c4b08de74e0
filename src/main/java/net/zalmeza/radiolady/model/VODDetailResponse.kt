/*
 * Wraps the VODDetail that Gson finds under the JSON key show.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VODDetailResponse(
        @SerializedName("show")
    val vodDetail: VODDetail
) : Parcelable {
    /**
     * Adds no header of its own: it reads through VODDetail.CREATOR just as writeToParcel
     * delegates to VODDetail. Both sides therefore stay in step only as long as VODDetail's own
     * write and read formats match.
     */
    constructor(parcel: Parcel) : this(
            VODDetail.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        vodDetail.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VODDetailResponse> {
        override fun createFromParcel(parcel: Parcel): VODDetailResponse {
            return VODDetailResponse(parcel)
        }

        override fun newArray(size: Int): Array<VODDetailResponse?> {
            return arrayOfNulls(size)
        }
    }
}
