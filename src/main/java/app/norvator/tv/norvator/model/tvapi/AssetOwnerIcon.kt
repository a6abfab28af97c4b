/*
 * An owner icon's background, format and URL as strings; the nested enums pair constants with
 * lowercase strings, e.g. DARK with "dark".
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetOwnerIcon(val bg: String, val format: String, val url: String) : Serializable {
    enum class BgType(val type: String) { DARK("dark"), LIGHT("light") }

    enum class Format(val type: String) { PNG("png"), SVG("svg") }
}
