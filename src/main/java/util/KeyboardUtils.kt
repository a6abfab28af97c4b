/*
 * Supplies one fixed interval; every call returns the same 60,000.
 */
package util

/** The step of programme progress bars: a minute, in milliseconds. */
object KeyboardUtils {
    fun progressStepMillis(): Long = 60_000L
}
