/*
 * Describes a DISCOVERY navigation component with a nullable source and a required name. Both are
 * written to and read from a Parcel in that order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

data class DiscoveryComponent(
    val source: String?,
    val discoveryName: String
) : UiNavigation(type = ComponentType.DISCOVERY) {

    /**
     * A null name read from the parcel becomes "", so the non-null discoveryName always gets a
     * value, while source stays nullable.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(discoveryName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiscoveryComponent> {
            override fun createFromParcel(source: Parcel): DiscoveryComponent {
                return DiscoveryComponent(source)
            }

            override fun newArray(size: Int): Array<DiscoveryComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
