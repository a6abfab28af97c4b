/*
 * Makes two calls on the same network receiver, in a fixed order.
 */
package startup

import app.norvator.tv.norvator.ds.network.NetworkReceiver
import javax.inject.Inject

/**
 * First step of the start: records the network the app starts on, so the first screen already
 * knows whether and how it is connected.
 */
class StartupInitializer @Inject constructor(private val networkReceiver: NetworkReceiver) {

    fun initialize() {
        networkReceiver.setCurrentConnectionType(networkReceiver.getNetworkConnectionType())
        // Reads back the type stored just above, so these two lines must keep their order; the app
        // counts as connected when that type is a known one.
        networkReceiver.setConnected(networkReceiver.isKnownType(networkReceiver.getCurrentConnectionType()))
    }
}
