/*
 * Tracks connectivity two ways. On Android N and later, a default-network callback reports the
 * resolved connection type to the NetworkListener. A connectivity broadcast receiver updates the
 * connected flag and passes it to registered ConnectionCallbacks; on older versions it also
 * reports the type. The receiver is registered when the first callback is added and unregistered
 * when the last is removed. awaitConnected suspends on such a callback.
 */
package app.norvator.tv.norvator.ds.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.norvator.tv.norvator.model.common.ConnectionType
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import listener.NetworkListener

class NetworkReceiver(
    private val application: Application,
    private val connectivityManager: ConnectivityManager,
    private val networkListener: NetworkListener
) : BroadcastReceiver() {

    fun interface ConnectionCallback {
        fun onConnectionChanged(connected: Boolean)
    }

    /**
     * Set only through setCurrentConnectionType; nothing in this class stores a resolved type
     * here.
     */
    private var currentType: ConnectionType? = null
    private var connected: Boolean = false
    private val callbacks = mutableListOf<ConnectionCallback>()

    /**
     * Lazy, so the callback object is built only when init registers it on N and later.
     */
    private val networkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                networkListener.onConnectionTypeChanged(resolveConnectionType(connectivityManager))
            }
        }
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        }
    }

    private suspend fun awaitConnection() {
        // Resumes on the first connected report, then detaches itself. The isCompleted check stops
        // a later broadcast from resuming twice, and cancellation also detaches the callback.
        suspendCancellableCoroutine<Unit> { continuation ->
            val callback = object : ConnectionCallback {
                override fun onConnectionChanged(connected: Boolean) {
                    setConnected(connected)
                    if (connected && !continuation.isCompleted) {
                        continuation.resume(Unit)
                        removeCallback(this)
                    }
                }
            }
            addCallback(callback)
            continuation.invokeOnCancellation {
                removeCallback(callback)
            }
        }
    }

    private fun registerReceiver() {
        application.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterReceiver() {
        application.unregisterReceiver(this)
    }

    suspend fun awaitConnected() {
        // Returns at once only if the last broadcast said connected and a caller has stored a
        // known type. Otherwise it waits for a broadcast reporting connected, even when already
        // online.
        if (connected && isKnownType(getCurrentConnectionType())) return

        awaitConnection()
    }

    fun getNetworkConnectionType(): ConnectionType = resolveConnectionType(connectivityManager)

    fun getCurrentConnectionType(): ConnectionType? = currentType

    fun isConnected(): Boolean = connected

    fun isKnownType(type: ConnectionType?): Boolean = type != null && type != ConnectionType.UNKNOWN

    fun addCallback(callback: ConnectionCallback) {
        // The receiver is registered before the callback is stored, so it is active whenever the
        // list is non-empty; adding the same callback twice stores it twice.
        if (callbacks.isEmpty()) registerReceiver()
        callbacks.add(callback)
    }

    fun registerCallback(callback: ConnectionCallback, lifecycle: Lifecycle) {
        // A destroyed lifecycle never emits ON_DESTROY again, so the callback would never be
        // removed; it is therefore not added.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        addCallback(callback)
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this)
                    removeCallback(callback)
                }
            }
        })
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun setCurrentConnectionType(type: ConnectionType?) {
        currentType = type
    }

    fun removeCallback(callback: ConnectionCallback) {
        callbacks.remove(callback)
        if (callbacks.isEmpty()) unregisterReceiver()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // No active network counts as disconnected.
        with(connectivityManager.activeNetworkInfo) {
            connected = this != null && isConnected
        }
        // Before N there is no default-network callback, so the broadcast reports the type
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) networkListener.onConnectionTypeChanged(resolveConnectionType(connectivityManager))
        // Iterates a copy because callbacks, like the one in awaitConnection, remove themselves
        // during delivery.
        callbacks.toList().forEach { it.onConnectionChanged(connected) }
    }

    companion object ConnectionResolver {
        @JvmStatic
        fun resolveConnectionType(connectivityManager: ConnectivityManager): ConnectionType {
            // Wi-Fi is checked before Ethernet, and any other transport counts as MOBILE; missing
            // capabilities give UNKNOWN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return ConnectionType.UNKNOWN
                return when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.ETHERNET
                    else -> ConnectionType.MOBILE
                }
            } else {
                // With no active network, info is null and the result falls to MOBILE, not UNKNOWN
                // as above.
                val info = connectivityManager.activeNetworkInfo
                return when (info?.type) {
                    ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
                    ConnectivityManager.TYPE_ETHERNET -> ConnectionType.ETHERNET
                    else -> ConnectionType.MOBILE
                }
            }
        }

        @JvmStatic
        fun resolveConnectionTypeFromContext(context: Context): ConnectionType {
            val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            return resolveConnectionType(connectivityManager as ConnectivityManager)
        }

        fun isMobile(connectivityManager: ConnectivityManager): Boolean {
            return resolveConnectionType(connectivityManager) == ConnectionType.MOBILE
        }
    }
}
