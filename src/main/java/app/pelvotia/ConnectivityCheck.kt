/*
 * Decides whether the active network uses cellular, Wi-Fi or Ethernet transport, then hands the
 * answer to the callback on the given dispatcher.
 */
package app.pelvotia

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ConnectivityCheck(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher,
    private val callback: (Boolean) -> Unit
) {
    suspend fun check() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the transport type is checked, not internet access; no active network gives false.
        val isOnline = cm.activeNetwork
            ?.let { cm.getNetworkCapabilities(it) }
            ?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } ?: false

        // deliver the result on the given dispatcher
        withContext(dispatcher) { callback(isOnline) }
    }
}
