/*
 * Models the recordings service component and makes it Parcelable by writing its four strings in a
 * fixed order, which the Parcel constructor reads back in that same order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentType

import kotlin.jvm.JvmField

/**
 * Component representing the LPVR (recordings) service.
 */
class LpvrComponent(
        override val name: String,
        override val label: String,
        override val source: String,
        override val root: String?) : PvrComponent(name, label, source, root, type = ComponentType.LPVR) {

    /**
     * Reads must follow the writeToParcel order; name, label and source use !!, so a null there
     * throws, while root may stay null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(label)
        dest.writeString(source)
        dest.writeString(root)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LpvrComponent> {
            override fun createFromParcel(source: Parcel): LpvrComponent = LpvrComponent(source)
            override fun newArray(size: Int): Array<LpvrComponent?> = arrayOfNulls(size)
        }
    }
}
