package o2

/** How the parental PIN screen ended, as its callers read it. */
enum class PinResult { SUCCESSFUL_VERIFICATION, SUCCESSFUL_CHANGE, UNSUCCESSFUL }
