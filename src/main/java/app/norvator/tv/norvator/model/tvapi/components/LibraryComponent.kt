/*
 * Describes a library navigation target by an optional source and label plus a required name and
 * root. It parcels these four strings in a fixed order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

data class LibraryComponent(
    val source: String?,
    val libraryName: String,
    val libraryRoot: String,
    val label: String?,
) : UiNavigation(ComponentType.LIBRARY) {
    /**
     * Reads in the same order writeToParcel writes: source, libraryName, libraryRoot, label. A
     * null name or root becomes an empty string because those properties are non-null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(libraryName)
        dest.writeString(libraryRoot)
        dest.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * CREATOR hands the Parcel to the constructor above so this type can be unparceled.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LibraryComponent> = object : Parcelable.Creator<LibraryComponent> {
            override fun createFromParcel(source: Parcel): LibraryComponent {
                return LibraryComponent(source)
            }

            override fun newArray(size: Int): Array<LibraryComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
