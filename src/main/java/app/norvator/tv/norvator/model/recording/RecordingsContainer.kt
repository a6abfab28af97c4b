/*
 * Bundles recorded intervals and series together with limits taken from a JSON response. It
 * carries them through Parcel or duplicates them with copy. Parcel reading and writing use the
 * same field order, including the two lists, whose elements are rebuilt through their own CREATOR
 * objects. copy gives a new container whose series entries are duplicated but whose Recording
 * entries are shared.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.Copyable
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class RecordingsContainer() : Copyable<RecordingsContainer>, Parcelable {

    @SerializedName("overlapLimit")
    var overlapLimit = -1

    @SerializedName("expirationTime")
    var expirationTime = -1

    @SerializedName("durationLimit")
    var durationLimit = -1L

    @SerializedName("stationIntervals")
    var recordings: MutableList<Recording> = mutableListOf()

    @SerializedName("series")
    var series: MutableList<SeriesRecording> = mutableListOf()

    @SerializedName("npvrGen")
    var npvrGen = 0

    /**
     * expirationTime counts days, so 7 gives 7 × 86,400,000 = 604,800,000 ms, and the default -1
     * gives -86,400,000. Multiplying by a Long keeps the product in Long.
     */
    val expirationTimeInMilliseconds: Long
        get() = expirationTime * TimeUnit.DAYS.toMillis(1)

    constructor(source: Parcel) : this() {
        overlapLimit = source.readInt()
        expirationTime = source.readInt()
        durationLimit = source.readLong()
        // Elements are appended to the empty lists already created by the field initializers.
        source.readList(recordings, Recording::class.java.classLoader)
        source.readList(series, SeriesRecording::class.java.classLoader)
        npvrGen = source.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(overlapLimit)
        dest.writeInt(expirationTime)
        dest.writeLong(durationLimit)
        dest.writeList(recordings)
        dest.writeList(series)
        dest.writeInt(npvrGen)
    }

    override fun copy(): RecordingsContainer {
        val container = RecordingsContainer().apply {
            overlapLimit = this@RecordingsContainer.overlapLimit
            expirationTime = this@RecordingsContainer.expirationTime
            durationLimit = this@RecordingsContainer.durationLimit
            // Only the list is new. Each Recording is the same instance as in the source, so
            // changing its endTime, flag or seriesId shows in both containers.
            recordings = mutableListOf<Recording>().apply { addAll(this@RecordingsContainer.recordings) }
            series = mutableListOf<SeriesRecording>().apply {
                for (value in this@RecordingsContainer.series)
                    add(value.copy())
            }
            npvrGen = this@RecordingsContainer.npvrGen
        }
        return container
    }

    override fun copyValues(container: RecordingsContainer) {
        throw NotImplementedError()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingsContainer> = object : Parcelable.Creator<RecordingsContainer> {
            override fun createFromParcel(source: Parcel): RecordingsContainer {
                return RecordingsContainer(source)
            }

            override fun newArray(size: Int): Array<RecordingsContainer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
