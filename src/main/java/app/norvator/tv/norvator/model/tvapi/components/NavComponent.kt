/*
 * Models a navigation entry with an id, title, label, icon, main target and nested top entries,
 * and always passes ComponentLocation.UNSUPPORTED to its parent class. It can be built directly,
 * from a ShortNav, or from a Parcel. Parceling writes eight values in a fixed order, and the
 * Parcel constructor reads them back in the same order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.getLabelOrTitle

data class NavComponent(
    override val id: String,
    override val title: String,
    override var label: String?,
    override val icon: String?,
    override var mainComponent: UiNavigation,
    override val topComponents: List<NavigationComponent> = emptyList(),
    val internalTitle: String? = null,
    override var translatedLabel: String? = null,
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, ComponentLocation.UNSUPPORTED, translatedLabel) {

    /**
     * Copies navAsset.getLabelOrTitle() into title, label and translatedLabel, and takes
     * internalTitle from the asset. The icon defaults to null.
     */
    constructor(
        id: String,
        navAsset: ShortNav,
        mainComponent: UiNavigation,
        topComponents: List<NavigationComponent> = emptyList(),
        icon: String? = null,
    ) : this(
        id = id,
        title = navAsset.getLabelOrTitle(),
        label = navAsset.getLabelOrTitle(),
        icon = icon,
        mainComponent = mainComponent,
        topComponents = topComponents,
        internalTitle = navAsset.internalTitle,
        translatedLabel = navAsset.getLabelOrTitle()
    )

    /**
     * A null id or title becomes an empty string. The main component is read at the position where
     * writeParcelable stored it. The top components fill a new ArrayList through readList using
     * the NavigationComponent class loader.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        readMainComponentFromParcel(source),
        ArrayList<NavigationComponent>().also { source.readList(it, NavigationComponent::class.java.classLoader) },
        source.readString(),
        source.readString(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(label)
        dest.writeString(icon)
        dest.writeParcelable(mainComponent, 0)
        // Written after mainComponent and before internalTitle; moving it would shift every later
        // read in the Parcel constructor.
        dest.writeList(topComponents)
        dest.writeString(internalTitle)
        dest.writeString(translatedLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavComponent> = object : Parcelable.Creator<NavComponent> {
            override fun createFromParcel(source: Parcel): NavComponent {
                return NavComponent(source)
            }

            override fun newArray(size: Int): Array<NavComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
