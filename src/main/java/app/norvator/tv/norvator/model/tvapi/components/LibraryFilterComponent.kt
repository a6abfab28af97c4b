/*
 * Pairs the filter fields with an image type. It parcels them as three strings, a nested
 * QueryParams and the enum ordinal, and the Parcel constructor reads them back in that order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.QueryParams

class LibraryFilterComponent(
    title: String?,
    label: String?,
    query: String?,
    queryParams: QueryParams?,
    val imageType: AdapterImageType,
) : FilterComponent(title, label, query, queryParams) {
    /**
     * The image type is restored by indexing values() with the stored ordinal, so the writer and
     * reader need the same enum order. For example, ordinal 2 maps to the third constant, and an
     * unknown ordinal throws. A null query reads back as an empty string.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString() ?: "",
        source.readParcelable(QueryParams::class.java.classLoader),
        AdapterImageType.values()[source.readInt()],
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(label)
        dest.writeString(query)
        // A null queryParams is recorded as null and comes back null from readParcelable.
        dest.writeParcelable(queryParams, 0)
        dest.writeInt(imageType.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LibraryFilterComponent> = object : Parcelable.Creator<LibraryFilterComponent> {
            override fun createFromParcel(source: Parcel): LibraryFilterComponent {
                return LibraryFilterComponent(source)
            }

            override fun newArray(size: Int): Array<LibraryFilterComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
