/*
 * Layout kinds a list adapter can use: GRID or LINEAR.
 */
package app.norvator.tv.norvator.model.tvapi

enum class AdapterType {
    GRID, LINEAR
}
