package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentLocation

sealed class NavigationComponent(
        open val id: String?,
        open val title: String?,
        open val label: String?,
        open val icon: String?,
        open var mainComponent: UiNavigation,
        open val topComponents: List<NavigationComponent>,
        open val location: ComponentLocation,
        open var translatedLabel: String?) : Parcelable {

    /**
     * Concatenated with no separator, so a null id yields "null" followed by the location name,
     * e.g. "null" + "TOP".
     */
    val idAndLocation get() = "$id${location.name}"

    /**
     *  Returns all ui components on one level with self
     * */
    val menuComponents
        get() = if (topComponents.isNotEmpty()) {
            // When there are top components, self is placed first followed by them; when there are
            // none, the empty list is returned and self is not included.
            arrayListOf<NavigationComponent>(this).also { it.addAll(topComponents) }
        } else {
            topComponents
        }

    /**
     * Return true if the component is displaying an inbox icon
     */
    fun isComponentWithInbox() =
            mainComponent is SettingsComponent && topComponents.any {
                // Besides being an inbox itself, a settings component counts when one of its top
                // components sits in the middle location with an inbox.
                it.location == ComponentLocation.MIDDLE && it.mainComponent is InboxComponent
            }
            || mainComponent is InboxComponent

    /**
     * True when the component belongs to a library whose root is another component
     */
    val hasParentComponent
        get() = mainComponent is LibraryComponent && (mainComponent as LibraryComponent).libraryRoot != id

}
