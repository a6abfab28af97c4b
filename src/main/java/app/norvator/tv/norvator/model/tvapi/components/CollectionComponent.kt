/*
 * Describes a COLLECTIONS navigation component made of six nullable strings and moves it through a
 * Parcel. writeToParcel writes them in declaration order, the Parcel constructor reads them back
 * in that same order, and CREATOR exposes that constructor to the framework.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

data class CollectionComponent(
    val id: String?,
    val source: String?,
    val name: String?,
    val group: String?,
    val sort: String?,
    val label: String?
) : UiNavigation(type = ComponentType.COLLECTIONS) {

    /**
     * These reads are positional and must match writeToParcel's order. Because all six fields are
     * strings, swapping two writes would silently swap values such as id and source instead of
     * failing.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(source)
        dest.writeString(name)
        dest.writeString(group)
        dest.writeString(sort)
        dest.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CollectionComponent> {
            override fun createFromParcel(source: Parcel): CollectionComponent {
                return CollectionComponent(source)
            }

            override fun newArray(size: Int): Array<CollectionComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
