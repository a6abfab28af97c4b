/*
 * Holds an NPVR navigation target and moves it through an Android Parcel. The Parcel constructor
 * reads the strings in the exact order writeToParcel writes them, so both must change together.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

data class NpvrComponent(
    override val name: String,
    override val label: String,
    override val source: String,
    override val root: String?
) : PvrComponent(name, label, source, root, ComponentType.NPVR) {

    /**
     * Only root may come back as null here; a null name, label or source throws at the !! check.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(label)
        dest.writeString(source)
        dest.writeString(root)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NpvrComponent> = object : Parcelable.Creator<NpvrComponent> {
            override fun createFromParcel(source: Parcel): NpvrComponent = NpvrComponent(source)
            override fun newArray(size: Int): Array<NpvrComponent?> = arrayOfNulls(size)
        }
    }
}
