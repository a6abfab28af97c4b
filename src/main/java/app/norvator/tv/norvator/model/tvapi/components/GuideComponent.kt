/*
 * Defines a guide navigation target with no fields. Parceling writes and reads nothing, so CREATOR
 * rebuilds an equivalent instance from the type alone.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class GuideComponent() : UiNavigation(ComponentType.GUIDE) {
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
        val CREATOR: Parcelable.Creator<GuideComponent> = object : Parcelable.Creator<GuideComponent> {
            override fun createFromParcel(source: Parcel): GuideComponent {
                return GuideComponent(source)
            }

            override fun newArray(size: Int): Array<GuideComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
