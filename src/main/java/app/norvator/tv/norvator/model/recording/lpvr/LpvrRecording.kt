/*
 * Holds the start time and title of one recording. Gson fills them from the "start" and "title"
 * keys, and the object can travel between Android components as a Parcelable or through Java
 * serialization.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LpvrRecording() : Parcelable, Serializable {
    @SerializedName("start")
    var startTime: Long = -1
    @SerializedName("title")
    var title: String = ""

    /**
     * Reads the long and then the string, in the same order writeToParcel writes them; changing
     * either order alone misreads the parcel. A null title becomes empty.
     */
    constructor(`in`: Parcel) : this() {
        startTime = `in`.readLong()
        title = `in`.readString() ?: ""
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(startTime)
        out.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LpvrRecording> = object : Parcelable.Creator<LpvrRecording> {
            override fun createFromParcel(`in`: Parcel): LpvrRecording {
                return LpvrRecording(`in`)
            }

            override fun newArray(size: Int): Array<LpvrRecording?> {
                return arrayOfNulls<LpvrRecording>(size)
            }
        }
    }
}
