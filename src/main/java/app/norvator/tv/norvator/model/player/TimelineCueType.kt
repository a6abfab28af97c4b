/*
 * Maps a cue type string to its enum constant by exact, case-sensitive match; any unmatched string
 * yields UNSUPPORTED.
 */
package app.norvator.tv.norvator.model.player

enum class TimelineCueType(val type: String) {
    SUMMARY("summary"),
    INTRO("intro"),
    CREDITS("credits"),
    UNSUPPORTED("");

    companion object {
        fun parse(type: String) = TimelineCueType.values().find { it.type == type } ?: UNSUPPORTED
    }
}
