/*
 * Describes a navigation entry fixed at ComponentLocation.BOTTOM that holds a main component and a
 * list of top components, and carries it across a Parcel. writeToParcel and the Parcel constructor
 * walk one shared order: four strings, the main component, the list, then translatedLabel.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation

data class BottomComponent(
    override val id: String = "",
    override val title: String = "",
    override var label: String? = null,
    override val icon: String? = null,
    override var mainComponent: UiNavigation,
    override val topComponents: List<NavigationComponent> = emptyList(),
    override var translatedLabel: String? = null

) : NavigationComponent(id = id,
    title = title, label = label, icon = icon, mainComponent = mainComponent, topComponents = topComponents, location = ComponentLocation.BOTTOM, translatedLabel = translatedLabel) {

    /**
     * Null strings read back as "", so a null label, icon or translatedLabel becomes empty after a
     * round trip. The list is filled in place by readList using the NavigationComponent class
     * loader.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        readMainComponentFromParcel(source),
        arrayListOf<NavigationComponent>().also { source.readList(it, NavigationComponent::class.java.classLoader) },
        source.readString() ?: "",

        )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(label)
        dest.writeString(icon)
        // Written with flags 0 in the fifth position, which is where the Parcel constructor reads
        // the main component back.
        dest.writeParcelable(mainComponent, 0)
        dest.writeList(topComponents)
        dest.writeString(translatedLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BottomComponent> {
            override fun createFromParcel(source: Parcel): BottomComponent {
                return BottomComponent(source)
            }

            override fun newArray(size: Int): Array<BottomComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
