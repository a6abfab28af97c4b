/*
 * Clears the manager's private static instance field by reflection, so the next getInstance builds
 * a new manager.
 */
package app.norvator.tv.norvator

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * LocalBroadcastManager is a process-wide singleton, so receivers that earlier tests' applications
 * left registered would also get this test's broadcasts; each test starts with a fresh one.
 */
fun resetLocalBroadcasts() {
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
}
