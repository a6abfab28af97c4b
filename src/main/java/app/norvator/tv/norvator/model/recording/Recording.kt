/*
 * Describes one recorded interval on a station, parsed by Gson from JSON keys. It passes through
 * Parcel with the same five-field order in both directions.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Because this is a data class, equality, hashing and copy use only the station id and the start
 * time, and they ignore endTime, flag and seriesId.
 */
data class Recording(@SerializedName("stationId") val langStationId: Long, @SerializedName("startTime") val startTime: Long) : Parcelable {
    @SerializedName("endTime")
    var endTime: Long = -1

    @SerializedName("flag")
    var flag = -1

    @SerializedName("s")
    var seriesId = -1

    /**
     * The two constructor values are read first because writeToParcel writes them first.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong()) {
        endTime = parcel.readLong()
        flag = parcel.readInt()
        seriesId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(langStationId)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(flag)
        parcel.writeInt(seriesId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Recording> {
        override fun createFromParcel(parcel: Parcel): Recording {
            return Recording(parcel)
        }

        override fun newArray(size: Int): Array<Recording?> {
            return arrayOfNulls(size)
        }
    }
}
