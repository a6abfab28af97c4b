package o2

/**
 * The step of the parental PIN screen: verifying, the current PIN of a change, the new PIN and its
 * confirmation, and the two ends.
 */
enum class PinState { VERIFY, CHANGE, NEW, CONFIRM, VERIFY_SUCCESSFUL, CHANGE_SUCCESSFUL }
