package o2

/** What the parental PIN screen is asked to do. */
enum class PinAction { VERIFY, CHANGE }
