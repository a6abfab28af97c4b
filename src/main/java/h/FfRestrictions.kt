package h

/** Whether the asset playing may be fast-forwarded. */
data class FfRestrictions(val fastForwardRestricted: Boolean)
