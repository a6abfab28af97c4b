/*
 * A synchronized, string-keyed store of values of any type.
 */
package cache

/**
 * Answers kept for the current session (TV API responses); emptied when screens are rebuilt.
 */
class SessionCache {
    private val entries = HashMap<String, Any>()

    /**
     * The cast is unchecked: asking for the wrong T returns normally and fails with
     * ClassCastException where the caller uses the value; a missing key gives null.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: String): T? = entries[key] as T?

    @Synchronized
    fun put(key: String, value: Any) {
        entries[key] = value
    }

    @Synchronized
    fun clear() = entries.clear()
}
