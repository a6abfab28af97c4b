/*
 * Makes an optional component id and a screen location parcelable so they can be passed between
 * Android components. The parcel constructor must read the fields in the same order that
 * writeToParcel writes them: the string first, then the ordinal.
 */
package app.norvator.tv.norvator.model.tvapi

import kotlin.jvm.JvmField

data class UiLocation(val componentId: String? = null, val location: ComponentLocation) :
    android.os.Parcelable {

    constructor(source: android.os.Parcel) : this(
        source.readString(),
        ComponentLocation.values()[source.readInt()]
    )

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
        writeString(componentId)
        // The location is stored by ordinal, so reordering ComponentLocation's constants changes
        // which constant a parcel decodes to.
        writeInt(location.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<UiLocation> =
            object : android.os.Parcelable.Creator<UiLocation> {
                override fun createFromParcel(source: android.os.Parcel): UiLocation =
                    UiLocation(source)

                override fun newArray(size: Int): Array<UiLocation?> = arrayOfNulls(size)
            }
    }
}
