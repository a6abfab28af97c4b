/*
 * Base for PVR navigation types; subclasses supply name, label, source, optional root and their
 * ComponentType.
 */
package app.norvator.tv.norvator.model.tvapi.components

import app.norvator.tv.norvator.model.tvapi.ComponentType

sealed class PvrComponent(open val name: String, open val label: String, open val source: String, open val root: String?, type: ComponentType) : UiNavigation(type)
