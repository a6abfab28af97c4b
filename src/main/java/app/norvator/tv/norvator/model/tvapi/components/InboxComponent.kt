/*
 * A navigation target with no data of its own: parcelling writes nothing, and reading back builds
 * a fresh instance.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

class InboxComponent() : UiNavigation(ComponentType.INBOX) {

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing.
     */
    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InboxComponent> = object : Parcelable.Creator<InboxComponent> {
            override fun createFromParcel(source: Parcel): InboxComponent = InboxComponent(source)
            override fun newArray(size: Int): Array<InboxComponent?> = arrayOfNulls(size)
        }
    }
}
