/*
 * A fun interface, so a lambda can serve as the listener.
 */
package listener

import app.norvator.tv.norvator.model.common.ConnectionType

/**
 * Told when the kind of network the device uses changes.
 */
fun interface NetworkListener {
    fun onConnectionTypeChanged(type: ConnectionType)
}
