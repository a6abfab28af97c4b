/*
 * These are the states CastIconHelper maps to its glyph codes.
 */
package castsession

/** Where the cast button stands: no device around, devices to pick, connecting, casting. */
enum class CastState {
    STATE_UNAVAILABLE,
    STATE_AVAILABLE,
    STATE_CONNECTING,
    STATE_CASTING
}
