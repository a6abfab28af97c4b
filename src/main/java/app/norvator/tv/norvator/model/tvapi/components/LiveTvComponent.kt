/*
 * Defines a live TV navigation target with no fields. Parceling writes and reads nothing, so
 * CREATOR rebuilds an equivalent instance from the type alone.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class LiveTvComponent() : UiNavigation(ComponentType.LIVETV) {
    /**
     * Reads nothing from the Parcel, matching the empty writeToParcel below.
     */
    constructor(source: Parcel) : this() {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveTvComponent> = object : Parcelable.Creator<LiveTvComponent> {
            override fun createFromParcel(source: Parcel): LiveTvComponent {
                return LiveTvComponent(source)
            }

            override fun newArray(size: Int): Array<LiveTvComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
