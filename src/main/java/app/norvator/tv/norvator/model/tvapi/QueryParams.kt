/*
 * Sort, limit and group query options stored in an Android Parcel; the Parcel constructor must
 * read the fields in the order writeToParcel writes them.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Parcel
import android.os.Parcelable

data class QueryParams(
    val sort: String?,
    val limit: Int?,
    val group: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sort)
        // Unlike writeInt, writeValue records null, so a missing limit comes back as null.
        writeValue(limit)
        writeString(group)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryParams> = object : Parcelable.Creator<QueryParams> {
            override fun createFromParcel(source: Parcel): QueryParams = QueryParams(source)
            override fun newArray(size: Int): Array<QueryParams?> = arrayOfNulls(size)
        }
    }
}
