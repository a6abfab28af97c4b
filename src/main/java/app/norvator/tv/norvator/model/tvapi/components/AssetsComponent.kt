/*
 * Describes an ASSETS navigation component and carries it across an Android Parcel. Its eight
 * nullable fields are written by writeToParcel and read back by the Parcel constructor in the same
 * order, and CREATOR lets the framework rebuild instances. A second constructor builds one
 * directly from a series item.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod

data class AssetsComponent(
    val source: String? = null,
    val name: String? = null,
    val group: String? = null,
    val sort: String? = null,
    val query: String? = null,
    val label: String? = null,
    val asset: ShortAsset? = null,
    val seeMoreOrientation: String? = null
) : UiNavigation(type = ComponentType.ASSETS) {
    /**
     * Reads in writeToParcel's order, so any mismatch shifts every later value. The asset becomes
     * null unless the stored object is a ShortAsset.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readSerializable() as? ShortAsset,
        source.readString(),
    )

    /**
     * Source takes the series id, and a missing label falls back to the title: label null with
     * title "News" gives label "News". Group, sort, query and seeMoreOrientation stay null.
     */
    constructor(shortSeriesVod: ShortSeriesVod) : this(
        source = shortSeriesVod.id,
        name = shortSeriesVod.title,
        label = shortSeriesVod.label ?: shortSeriesVod.title,
        asset = shortSeriesVod
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(name)
        dest.writeString(group)
        dest.writeString(sort)
        dest.writeString(query)
        dest.writeString(label)
        dest.writeSerializable(asset)
        dest.writeString(seeMoreOrientation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetsComponent> {
            override fun createFromParcel(source: Parcel): AssetsComponent {
                return AssetsComponent(source)
            }

            override fun newArray(size: Int): Array<AssetsComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
