/*
 * Wraps a single id as a fullscreen target. The id is the only value parceled: it is written as
 * one string and read back by the Parcel constructor.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class FullscreenComponent(id: String) : SingleComponent(ComponentType.FULLSCREEN, id) {
    /**
     * A null string from the Parcel becomes an empty id, because the primary constructor takes a
     * non-null String.
     */
    constructor(source: Parcel) : this(source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FullscreenComponent> = object : Parcelable.Creator<FullscreenComponent> {
            override fun createFromParcel(source: Parcel): FullscreenComponent {
                return FullscreenComponent(source)
            }

            override fun newArray(size: Int): Array<FullscreenComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
