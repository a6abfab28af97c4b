/*
 * Describes a navigation component placed at the TOP location by default, and makes it Parcelable.
 * writeToParcel writes the eight fields in a fixed order, and the Parcel constructor reads them
 * back in exactly that order, so the two must always change together. CREATOR lets Android rebuild
 * instances through that constructor.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation

data class TopComponent constructor(override val id: String,
                                    override val title: String,
                                    override var label: String?,
                                    override val icon: String?,
                                    override var mainComponent: UiNavigation,
                                    override val topComponents: List<NavigationComponent> = emptyList(),
                                    override val location: ComponentLocation = ComponentLocation.TOP,
                                    override var translatedLabel: String? = null) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, location, translatedLabel) {

	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(id)
		dest.writeString(title)
		dest.writeString(label)
		dest.writeString(icon)
		dest.writeParcelable(mainComponent, 0)
		// Read back into a fresh ArrayList using NavigationComponent's class loader.
		dest.writeList(topComponents)
		// Stored as text; the constructor restores it with ComponentLocation.valueOf, which throws
		// if the string matches no constant.
		dest.writeString(location.toString())
		dest.writeString(translatedLabel)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<TopComponent> = object : Parcelable.Creator<TopComponent> {
			override fun createFromParcel(source: Parcel): TopComponent = TopComponent(source)
			override fun newArray(size: Int): Array<TopComponent?> = arrayOfNulls(size)
		}
	}

	/**
	 * A null id or title becomes an empty string; a null location becomes "", which valueOf
	 * rejects.
	 */
	constructor(source: Parcel) : this(
			source.readString() ?: "",
			source.readString() ?: "",
			source.readString(),
			source.readString(),
			readMainComponentFromParcel(source),
			ArrayList<NavigationComponent>().apply { source.readList(this, NavigationComponent::class.java.classLoader) },
			ComponentLocation.valueOf(source.readString() ?: ""),
			source.readString()
	)
}
