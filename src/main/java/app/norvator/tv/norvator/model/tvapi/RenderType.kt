/*
 * Display styles from Icon to Regular, one constant each.
 */
package app.norvator.tv.norvator.model.tvapi

enum class RenderType {
    Icon, Spotlight, HighLight, Banner, Regular
}
