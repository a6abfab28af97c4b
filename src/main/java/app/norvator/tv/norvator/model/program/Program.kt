/*
 * Holds one broadcast entry and moves it between Android components through Parcel. Gson fills
 * locId, title and flags from JSON, while the schedule fields are set in other code. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package app.norvator.tv.norvator.model.program

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Program() : Parcelable {
    @SerializedName("locId")
    var locId: String = ""

    @SerializedName("title")
    var title: String = ""

    @SerializedName("flags")
    var flags: Long = -1

    var startTime: Long = -1
    var endTime: Long = -1
    var stationId: Long = -1

    /**
     * The result is in the same units as the two timestamps. For start 1000 and end 4600 it gives
     * 3600, and two unset -1 values give 0.
     */
    val duration: Long
        get() = endTime - startTime

    override fun equals(other: Any?) = (other is Program) && locId == other.locId

    override fun toString(): String {
        return "Program { title=$title, locId=$locId }"
    }


    constructor(source: Parcel) : this() {
        locId = source.readString() ?: ""
        title = source.readString() ?: ""
        flags = source.readLong()
        startTime = source.readLong()
        endTime = source.readLong()
        stationId = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(locId)
            writeString(title)
            // The parameter named flags shadows the field, so the field needs the qualified
            // reference.
            writeLong(this@Program.flags)
            writeLong(startTime)
            writeLong(endTime)
            writeLong(stationId)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Program> {
        override fun createFromParcel(source: Parcel) = Program(source)

        override fun newArray(size: Int) = arrayOfNulls<Program>(size)
    }
}
