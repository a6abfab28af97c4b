/*
 * Returning false reports that the press was left for others to handle.
 */
package screens

/** A fragment that handles the back key itself; true when it did. */
interface BackPressConsumer {
    fun consumeBackPress(): Boolean
}
