/*
 * Component placements TOP, MIDDLE and BOTTOM, with UNSUPPORTED as a constant of its own.
 */
package app.norvator.tv.norvator.model.tvapi

enum class ComponentLocation {
    TOP, BOTTOM, MIDDLE, UNSUPPORTED
}
