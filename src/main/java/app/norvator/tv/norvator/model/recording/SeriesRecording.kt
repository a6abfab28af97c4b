/*
 * Describes one recorded series, with id, title and cover read from JSON keys and the remaining
 * fields filled in elsewhere. Parcel reading and writing follow the same order, and copy builds a
 * duplicate field by field.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.Copyable
import com.google.gson.annotations.SerializedName

/**
 * Data class equality and hashing use only id, so series with equal ids match regardless of title
 * or episode count.
 */
data class SeriesRecording(@SerializedName("i") val id: Int) :
    Copyable<SeriesRecording>, Parcelable {

    @SerializedName("t")
    var title: String = ""

    @SerializedName("c")
    var cover: String = ""

    var stationId: Long = 0
    var hasUnwatchedEpisodes: Boolean = false
    var episodesCount: Int = 0
    var firstRecordingId: String? = null


    constructor(parcel: Parcel) : this(parcel.readInt()) {
        title = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
        stationId = parcel.readLong()
        // The boolean travels as one byte, written as 1 for true and 0 for false, and any nonzero
        // byte reads back as true.
        hasUnwatchedEpisodes = parcel.readByte() != 0.toByte()
        episodesCount = parcel.readInt()
        firstRecordingId = parcel.readString()
    }

    /**
     * Every field is a string, number or boolean, so the duplicate shares no mutable state with
     * this one.
     */
    override fun copy(): SeriesRecording {
        val recording = SeriesRecording(id).apply {
            cover = this@SeriesRecording.cover
            episodesCount = this@SeriesRecording.episodesCount
            hasUnwatchedEpisodes = this@SeriesRecording.hasUnwatchedEpisodes
            stationId = this@SeriesRecording.stationId
            title = this@SeriesRecording.title
            firstRecordingId = this@SeriesRecording.firstRecordingId
        }
        return recording
    }

    override fun copyValues(recording: SeriesRecording) {
        throw NotImplementedError()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeLong(stationId)
        parcel.writeByte(if (hasUnwatchedEpisodes) 1 else 0)
        parcel.writeInt(episodesCount)
        // A null firstRecordingId is written as an empty string, so after a round trip it is read
        // back as empty text rather than null.
        parcel.writeString(firstRecordingId ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesRecording> {
        override fun createFromParcel(parcel: Parcel): SeriesRecording {
            return SeriesRecording(parcel)
        }

        override fun newArray(size: Int): Array<SeriesRecording?> {
            return arrayOfNulls(size)
        }
    }
}
