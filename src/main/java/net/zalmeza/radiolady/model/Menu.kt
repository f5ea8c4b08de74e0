/*
 * Wraps the menu items that Gson reads from the JSON key "item". Parcelling writes a count and
 * then each item's fields inline, without the class marker that `writeParcelable` adds. Reading
 * therefore calls `MenuItem.CREATOR` directly for each item.
 */
package net.zalmeza.radiolady.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Menu(
    @SerializedName("item")
    val items: List<MenuItem>
): Parcelable {

    // region Implementation of Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        for (item in items) {
            // Each item's fields are appended inline, so the next item starts right where this one
            // ends.
            item.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Menu> = Creator()
    }

    class Creator : Parcelable.Creator<Menu> {
        override fun createFromParcel(parcel: Parcel): Menu {
            val size = parcel.readInt()
            val items = ArrayList<MenuItem>(size)
            for (i in 0 until size) {
                // The loop runs exactly `size` times, and each call consumes one item's fields in
                // the order `MenuItem.writeToParcel` wrote them.
                items.add(MenuItem.CREATOR.createFromParcel(parcel))
            }
            return Menu(items)
        }

        override fun newArray(size: Int): Array<Menu?> {
            return arrayOfNulls(size)
        }
    }

    // endregion
}
