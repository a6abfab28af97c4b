/*
 * Stream kinds; parse maps an exact constant name to its value and returns null for anything else.
 */
package app.norvator.tv.norvator.model.tvapi

enum class StreamType {
    LIVE_TV,
    RESTART,
    REPLAY,
    VOD,
    TRAILER,
    PVR
    ;

    companion object {
        fun parse(type: String) = try {
            valueOf(type)
        } catch (e: Exception) {
            null
        }
    }
}
