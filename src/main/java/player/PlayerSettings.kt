package player

/**
 * What every player instance is built with.
 */
data class PlayerSettings(
    val userAgent: String,
    val minBufferMs: Int = 15_000,
    val maxBufferMs: Int = 50_000
)
