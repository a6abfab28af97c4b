/*
 * Holds a deal's name, offer, price and start and end times, read by Gson from one-letter JSON
 * keys and sent through Android Parcels.
 */
package app.norvator.tv.norvator.model.vod

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

class Deal() : Parcelable {

    @SerializedName("n")
    var name = ""

    @SerializedName("o")
    var offer = 0

    @SerializedName("p")
    var price = 0

    @SerializedName("s")
    var startTime: Long = 0

    @SerializedName("e")
    var endTime: Long = 0

    /**
     * Reads fields in the order writeToParcel writes them, so both orders must change together; a
     * null name becomes empty.
     */
    constructor(source: Parcel) : this() {
        name = source.readString() ?: ""
        offer = source.readInt()
        price = source.readInt()
        startTime = source.readLong()
        endTime = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeInt(offer)
        writeInt(price)
        writeLong(startTime)
        writeLong(endTime)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android looks for it when rebuilding a
         * Deal.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            override fun createFromParcel(source: Parcel): Deal = Deal(source)
            override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
        }
    }
}
