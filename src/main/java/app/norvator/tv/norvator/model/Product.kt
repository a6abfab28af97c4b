/*
 * Holds product data that Gson maps from JSON names and that is passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must use the same field order, which
 * differs from the declaration order, and CREATOR rebuilds instances through that constructor.
 */
package app.norvator.tv.norvator.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@SuppressLint("ParcelCreator")
class Product() : Parcelable {

    @SerializedName("name")
    var name: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("desc")
    var description: String = ""

    @SerializedName("offers")
    var offers: Long = 0

    @SerializedName("price")
    var price: Long = 0

    @SerializedName("upsellable")
    var upsellable: Boolean = false

    @SerializedName("owned")
    var owned: Boolean = false

    constructor(source: Parcel) : this() {
        // A null string read from the parcel becomes empty, so the field stays non-null.
        name = source.readString() ?: ""
        id = source.readString() ?: ""
        offers = source.readLong()
        price = source.readLong()
        description = source.readString() ?: ""
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads as true.
        upsellable = source.readByte() != 0.toByte()
        owned = source.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(id)
        writeLong(offers)
        writeLong(price)
        writeString(description)
        writeByte(if (upsellable) 1 else 0)
        writeByte(if (owned) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which Android requires to find the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Product> =
            object : Parcelable.Creator<Product> {
                override fun createFromParcel(source: Parcel): Product =
                    Product(source)

                override fun newArray(size: Int): Array<Product?> =
                    arrayOfNulls(size)
            }
    }
}
