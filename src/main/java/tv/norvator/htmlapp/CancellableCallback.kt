/*
 * A single-method interface, so a Kotlin lambda can implement it directly.
 */
package tv.norvator.htmlapp

/**
 * Receives one answer; returns false when the receiver has been cancelled, so nobody took the
 * answer.
 */
fun interface CancellableCallback<T> {
    fun call(value: T): Boolean
}
