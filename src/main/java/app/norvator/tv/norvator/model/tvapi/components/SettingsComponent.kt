/*
 * Marks the settings navigation target, typed as ComponentType.MORE. It has no fields, so
 * parceling writes and reads nothing.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

class SettingsComponent() : UiNavigation(ComponentType.MORE) {

    /**
     * Discards the parcel. NavigationComponent.isComponentWithInbox tests for this type with an is
     * check, so only the class matters.
     */
    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsComponent> = object : Parcelable.Creator<SettingsComponent> {
            override fun createFromParcel(source: Parcel): SettingsComponent = SettingsComponent(source)
            override fun newArray(size: Int): Array<SettingsComponent?> = arrayOfNulls(size)
        }
    }
}
