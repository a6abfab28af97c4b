/*
 * Wraps a single UiStructure, which Gson reads from the JSON key ui.
 */
package app.norvator.tv.norvator.model.tvapi

data class DeviceProfile(
    val ui: UiStructure
)
