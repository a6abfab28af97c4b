/*
 * fromString matches names ignoring case: "mixed" gives MIXED, unknown text gives null.
 */
package app.norvator.tv.norvator.model.tvapi

enum class DiscoveryRowType {
    NAV, MIXED;

    companion object {
        fun fromString(value: String): DiscoveryRowType? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
