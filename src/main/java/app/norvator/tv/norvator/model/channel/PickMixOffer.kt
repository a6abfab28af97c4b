/*
 * Holds a pick-mix offer as Gson reads it from keys such as "number", "pickedstations" and
 * "canpickreason", and passes it between Android components as a Parcelable. Only pickedStations
 * and offer carry @Expose, which matters only if the Gson instance is built to exclude fields
 * without it. writeToParcel and the Parcel constructor share a positional order that differs from
 * the declaration order, with offer written second.
 */
package app.norvator.tv.norvator.model.channel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.collections.emptyList
import kotlin.jvm.JvmField

class PickMixOffer() : Parcelable {


    @SerializedName("name")
    var name: String = ""

    @SerializedName("desc")
    var description: String = ""

    @SerializedName("number")
    var maxPicks: Int = -1

    @SerializedName("pickedstations")
    @Expose
    var pickedStations: List<Int> = mutableListOf()

    @SerializedName("availablestations")
    var availableStations:List<Int> = emptyList()

    @SerializedName("of")
    @Expose
    var offer: Long = 0

    @SerializedName("canpick")
    var canPick: Boolean = false

    @SerializedName("canpickreason")
    var canPickReason: CanPickReason? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeLong(offer)
        writeString(description)
        writeInt(maxPicks)
        // canPick goes out as an int, and the reader treats only the value 1 as true.
        writeInt(if (canPick) 1 else 0)
        writeList(pickedStations)
        writeList(availableStations)
        // writeValue tags the value's type, so a null canPickReason round-trips as null and the
        // reader can cast it back to a nullable CanPickReason.
        writeValue(canPickReason)
    }

    constructor(source: Parcel) : this() {
        name = source.readString() ?: ""
        offer = (source.readLong())
        description = source.readString() ?: ""
        maxPicks = (source.readInt())
        canPick = 1 == source.readInt()
        pickedStations = mutableListOf<Int>().apply { source.readList(this, Int::class.java.classLoader) }
        availableStations = mutableListOf<Int>().apply { source.readList(this, Int::class.java.classLoader) }
        canPickReason = source.readValue(CanPickReason::class.java.classLoader) as CanPickReason?
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickMixOffer> = object : Parcelable.Creator<PickMixOffer> {
            override fun createFromParcel(source: Parcel): PickMixOffer = PickMixOffer(source)
            override fun newArray(size: Int): Array<PickMixOffer?> = arrayOfNulls(size)
        }
    }
}
