/*
 * Models one main-screen section, made up of header text, colour, visibility flags, a section type
 * string and its `MainScreen` entries, read from JSON by Gson and passed on as a Parcelable.
 * Parcelling writes the scalar fields, booleans as 1 or 0, then the item count, then each item
 * through `writeParcelable`. `Creator` reads everything back in the same order, using this class's
 * loader to locate the `MainScreen` creator.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MainScreenList(
    @SerializedName("title")
    val title: String,

    @SerializedName("title_visible")
    val titleVisible: Boolean,

    @SerializedName("title_color")
    val titleColor: String,

    @SerializedName("section_type")
    val sectionType: String,

    @SerializedName("picture_title_visible")
    val pictureTitleVisible: Boolean,

    @SerializedName("picture_subtitle_visible")
    val pictureSubtitleVisible: Boolean,

    @SerializedName("items")
    val items: List<MainScreen>

): Parcelable {

    // region Implementation of Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Booleans travel as ints, and the reader treats any nonzero value as true.
        parcel.writeInt(if (titleVisible) 1 else 0)
        parcel.writeString(titleColor)
        parcel.writeString(sectionType)
        parcel.writeInt(if (pictureTitleVisible) 1 else 0)
        parcel.writeInt(if (pictureSubtitleVisible) 1 else 0)
        // The count goes first so the reader knows how many items follow; an empty list writes
        // just 0.
        parcel.writeInt(items.size)
        for (item in items) {
            // `writeParcelable` also records the item's class name, which `readParcelable` needs
            // in order to find `MainScreen.CREATOR`.
            parcel.writeParcelable(item, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MainScreenList> = Creator()
    }

    class Creator : Parcelable.Creator<MainScreenList> {
        override fun createFromParcel(parcel: Parcel): MainScreenList {
            val title = parcel.readString()
            val titleVisible = parcel.readInt() != 0
            val titleColor = parcel.readString()
            val sectionType = parcel.readString()
            val pictureTitleVisible = parcel.readInt() != 0
            val pictureSubtitleVisible = parcel.readInt() != 0
            val size = parcel.readInt()
            // Elements are nullable because `readParcelable` returns a nullable value.
            val items = ArrayList<MainScreen?>(size)
            for (i in 0 until size) {
                // This class's loader resolves `MainScreen`, which lives in the same package.
                items.add(parcel.readParcelable<MainScreen>(MainScreenList::class.java.classLoader))
            }
            // The list is cast to a non-null element type without checking each entry.
            @Suppress("UNCHECKED_CAST")
            return MainScreenList(
                title!!,
                titleVisible,
                titleColor!!,
                sectionType!!,
                pictureTitleVisible,
                pictureSubtitleVisible,
                items as List<MainScreen>
            )
        }

        override fun newArray(size: Int): Array<MainScreenList?> {
            return arrayOfNulls(size)
        }
    }

    // endregion
}
