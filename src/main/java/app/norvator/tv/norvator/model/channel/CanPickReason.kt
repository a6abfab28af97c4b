/*
 * Holds a reason record that Gson fills from the "Nice", "Strategy" and "Data" keys and that
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order: message, strategy, then data.
 */
package app.norvator.tv.norvator.model.channel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class CanPickReason(
    @SerializedName("Nice")
    val message: String,
    @SerializedName("Strategy")
    val strategy: Int,
    @SerializedName("Data")
    val data: List<Long>
    ) : Parcelable {
    /**
     * A null message read back from the parcel becomes an empty string.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readInt(),
        ArrayList<Long>().apply { source.readList(this, Long::class.java.classLoader) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(message)
        writeInt(strategy)
        writeList(data)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CanPickReason> = object : Parcelable.Creator<CanPickReason> {
            override fun createFromParcel(source: Parcel): CanPickReason = CanPickReason(source)
            override fun newArray(size: Int): Array<CanPickReason?> = arrayOfNulls(size)
        }
    }
}
