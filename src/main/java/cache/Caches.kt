/*
 * A registry of maps that must be emptied together.
 */
package cache

/**
 * The app-wide in-memory caches; clear() empties every registered one.
 */
object Caches {
    private val caches = mutableListOf<MutableMap<*, *>>()

    /**
     * Both methods lock the object, so a map registered during a clear waits until the clear ends.
     */
    @Synchronized
    fun register(cache: MutableMap<*, *>) {
        caches += cache
    }

    @Synchronized
    fun clear() {
        caches.forEach { it.clear() }
    }
}
