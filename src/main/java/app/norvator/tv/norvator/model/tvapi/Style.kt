/*
 * Row layout styles, each pairing a JSON name with a view type number and mapping to a grid or
 * linear adapter.
 */
package app.norvator.tv.norvator.model.tvapi

enum class Style(val jsonName: String, val viewType: Int) {
    VERTICAL("vertical", 1),
    HORIZONTAL("horizontal", 0),
    /**
     * Shares its JSON name with VERTICAL, so name lookups find VERTICAL first; parse yields
     * NAV_VERTICAL only for NAV rows.
     */
    NAV_VERTICAL("vertical", 2),
    ;

    val adapterType: AdapterType
        get() {
            return when (this) {
                NAV_VERTICAL, VERTICAL -> AdapterType.GRID
                HORIZONTAL -> AdapterType.LINEAR
            }
        }

    companion object {
        /**
         * Throws for a view type with no matching constant.
         */
        fun fromInt(int: Int) =
            values().find { it.viewType == int } ?: throw IllegalArgumentException("Tried to create Style from unknown int $int")

        fun parse(vertical: String?, type: DiscoveryRowType?): Style {
            return when (vertical) {
                null -> HORIZONTAL
                NAV_VERTICAL.jsonName -> when (type) {
                    DiscoveryRowType.NAV -> NAV_VERTICAL
                    else -> values().firstOrNull { it.jsonName == vertical } ?: HORIZONTAL
                }
                else -> values().firstOrNull { it.jsonName == vertical } ?: HORIZONTAL
            }
        }
    }
}
