/*
 * Marks a navigation target of the OTHER type that carries no data, so writeToParcel writes
 * nothing and the Parcel constructor reads nothing back.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

class OtherComponent() : UiNavigation(ComponentType.OTHER) {

    /**
     * Ignores the parcel, so each rebuilt instance is a fresh empty one.
     */
    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherComponent> = object : Parcelable.Creator<OtherComponent> {
            override fun createFromParcel(source: Parcel): OtherComponent = OtherComponent(source)
            override fun newArray(size: Int): Array<OtherComponent?> = arrayOfNulls(size)
        }
    }
}
