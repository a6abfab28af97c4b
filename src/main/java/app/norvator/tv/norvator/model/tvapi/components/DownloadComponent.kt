/*
 * Defines a download navigation target that carries no data of its own. writeToParcel writes
 * nothing and the Parcel constructor reads nothing, so CREATOR rebuilds an equivalent default
 * instance.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class DownloadComponent() : UiNavigation(ComponentType.DOWNLOAD) {
    /**
     * Ignores the Parcel, which matches the empty writeToParcel, but CREATOR still needs this
     * constructor.
     */
    constructor(source: Parcel) : this() {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadComponent> = object : Parcelable.Creator<DownloadComponent> {
            override fun createFromParcel(source: Parcel): DownloadComponent {
                return DownloadComponent(source)
            }

            override fun newArray(size: Int): Array<DownloadComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
