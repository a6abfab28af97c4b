/*
 * Recurring recording that Gson fills from JSON keys and that moves between Android components as
 * a Parcelable. Only channelTitle is a constructor field; initialTime and duration default to -1
 * and interval to empty until set.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class LpvrRecurringRecording(

    @SerializedName("channelTitle")
    val channelTitle: String

) : Parcelable {

    @SerializedName("initialTime")
    var initialTime: Long = -1L

    @SerializedName("duration")
    var duration: Long = -1L

    @SerializedName("interval")
    var interval: String = ""

    /**
     * Reads the fields in the exact order writeToParcel writes them (channelTitle, initialTime,
     * duration, interval); changing one order without the other corrupts the values.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: ""
    ) {
        initialTime = source.readLong()
        duration = source.readLong()
        interval = source.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(channelTitle)
        writeLong(initialTime)
        writeLong(duration)
        writeString(interval)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LpvrRecurringRecording> = object : Parcelable.Creator<LpvrRecurringRecording> {
            override fun createFromParcel(source: Parcel): LpvrRecurringRecording = LpvrRecurringRecording(source)
            override fun newArray(size: Int): Array<LpvrRecurringRecording?> = arrayOfNulls(size)
        }
    }

}
