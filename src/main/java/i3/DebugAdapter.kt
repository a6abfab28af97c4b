/*
 * release does nothing, so it may be called any number of times.
 */
package i3

import javax.inject.Inject

/**
 * The player's debug overlay. No screen attaches a debug view to it, so it holds nothing to release.
 */
class DebugAdapter @Inject constructor() {
    fun release() {}
}
