/*
 * Ignores the broadcast's context and intent; each broadcast just runs the callback on the thread
 * that calls onReceive.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A receiver that runs the given callback for each broadcast it gets. */
class CallbackReceiver(private val callback: () -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = callback()
}
