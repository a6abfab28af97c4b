/*
 * Holds one read-only collection of device model names, which is empty as written.
 */
package app.pelvotia

/**
 * Device models that can show a second (picture-in-picture) player.
 */
object PipModels {
    val supported: Collection<String> = emptyList()
}
