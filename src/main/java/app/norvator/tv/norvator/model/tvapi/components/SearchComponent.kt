/*
 * Describes a search navigation target whose five fields are all nullable; only source has no
 * default. Instances cross Android Parcel boundaries: writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

data class SearchComponent(
    val source: String?,
    val query: String? = null,
    val category: String? = null,
    val assetId: String? = null,
    val discoveryPageName: String? = null
) : UiNavigation(ComponentType.SEARCH) {

    /**
     * Any field may come back null here, so nothing read from the parcel is checked for null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(query)
        dest.writeString(category)
        dest.writeString(assetId)
        dest.writeString(discoveryPageName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchComponent> = object : Parcelable.Creator<SearchComponent> {
            override fun createFromParcel(source: Parcel): SearchComponent = SearchComponent(source)
            override fun newArray(size: Int): Array<SearchComponent?> = arrayOfNulls(size)
        }
    }
}
