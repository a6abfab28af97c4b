/*
 * Pairs a value with an expiry in epoch milliseconds; expireIn(60) called at time t sets expiresAt
 * to t + 60000.
 */
package app.norvator.tv.norvator.model.common

/** A value with the time (ms since epoch) after which it is no longer valid. */
data class Expirable<T>(val value: T, val expiresAt: Long) {
    /**
     * Counts as expired from expiresAt itself onward, not only after it.
     */
    fun isExpired(now: Long = System.currentTimeMillis()): Boolean = now >= expiresAt
}

fun <T> T.expireIn(seconds: Int): Expirable<T> =
    Expirable(this, System.currentTimeMillis() + seconds * 1000L)
