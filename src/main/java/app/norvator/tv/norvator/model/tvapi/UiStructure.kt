/*
 * Wraps the ordered list of navigation components and finds a component's position by its type and
 * an optional id. The companion holds the known component id strings.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

data class UiStructure(
    val ui: List<NavigationComponent>,
) {

    /**
     * Returns the index of the first match, or -1 when nothing matches. For example, a null id
     * with a given type returns the first component of that type.
     */
    fun indexOfComponent(componentType: ComponentType, id: String?): Int {
        ui.forEachIndexed { index, component ->
            // a blank id matches any component of the given type
            val isFound = component.mainComponent.type == componentType &&
                    (id.isNullOrBlank() || component.id == id)
            if (isFound) {
                return index
            }
        }
        return -1
    }

    companion object {
        const val HOME_ID = "home"
        const val TVGUIDE_ID = "tvguide"
        const val ONDEMAND_ID = "ondemand"
        const val MOVIES_ID = "movies"
        const val INBOX_ID = "inbox"
        const val MORE_MENU_ID = "more"
    }
}
