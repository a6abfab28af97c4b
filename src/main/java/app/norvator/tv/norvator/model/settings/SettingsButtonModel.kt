/*
 * Describes a settings button's label and visibility, which default to empty and hidden.
 */
package app.norvator.tv.norvator.model.settings

class SettingsButtonModel(
    val text: String = "",
    val isVisible: Boolean = false
)
