/*
 * Maps a click action's JSON name to PLAY or DETAILS.
 */
package app.norvator.tv.norvator.model.tvapi

enum class ClickAction(
    val jsonName: String
) {
    PLAY("play"),
    DETAILS("details");

    companion object {
        /**
         * Null or unknown names fall back to DETAILS, so parsing never fails.
         */
        fun parse(str: String?): ClickAction {
            if (str == null) return DETAILS
            return ClickAction.values().find { it.jsonName == str } ?: DETAILS
        }
    }
}
