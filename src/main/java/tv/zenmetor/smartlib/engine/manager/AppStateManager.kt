/*
 * Tracks the device's network connection, media volume and foreground/background state, and
 * forwards each change to a JavaScript object that CoreEngine supplies under the name
 * "AppStateManager". init registers a network callback, a five-second polling task and a settings
 * observer, then sends the OS name, release and a device class once before calling the script's
 * bind. Network callbacks and polling both end in updateNetworkState, which gets a numeric
 * connection code from networkTypeFromSystem and calls notifyNetworkAvailable or notifyNetworkLost
 * on a new thread. Process lifecycle events pause and resume polling. release undoes the
 * registrations and lets init run again.
 */
package tv.zenmetor.smartlib.engine.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.hippo.quickjs.android.JSFunction

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.math.sqrt

import tv.zenmetor.smartlib.engine.CoreEngine

/**
 * Registered as a LifecycleObserver of the whole process, so ON_START and ON_STOP reflect the app
 * as a whole rather than one screen; onReceive is also called directly by the network callback
 * with a null intent.
 */
class AppStateManager(context: Context, private val coreEngine: CoreEngine) : BroadcastReceiver(), LifecycleObserver {
    /**
     * A single thread runs the periodic network poll, so two polls never overlap each other;
     * callback-driven updates still run on other threads.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    private val context: Context? = context.applicationContext ?: context

    /**
     * Guards init so repeated calls only log; release sets it back to false so init can register
     * everything again.
     */
    private var initialized = false

    /**
     * Non-null only while periodic polling is scheduled; onReceive reads this to decide whether to
     * restart polling after an immediate update.
     */
    private var networkObserverFuture: ScheduledFuture<*>? = null

    /**
     * Type name of the last connected network that was logged; used only to log interface details
     * once per change, not to filter notifications.
     */
    private var activeNetworkTypeName: String? = null

    /**
     * Starts above the mute threshold of 1, so the first check after startup can send notifyMute
     * (if volume is 0 or 1) but never notifyUnmute.
     */
    private var lastVolumeLevel: Int = 2

    private var volumeObserver: ContentObserver? = null
    private var networkCallback: NetworkCallback? = null

    fun init() {
        LoggerManager.getInstance().printDebugLogs(TAG, "Initializing target app state manager...")
        if (!initialized) {
            // Drops any earlier callback reference before registerNetworkObserver creates and
            // registers a fresh one.
            networkCallback = null

            registerNetworkObserver()
            registerVolumeObserver()

            // The lifecycle observer is added on the main looper because androidx Lifecycle
            // requires addObserver on the main thread, so registration happens slightly after init
            // returns.
            Handler(Looper.getMainLooper()).post(Runnable {
                ProcessLifecycleOwner.get().lifecycle.addObserver(
                    this@AppStateManager
                )
            })

            val cm = context
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm != null) {
                for (networkInfo in cm.allNetworkInfo) {
                    if (networkInfo != null) {
                        LoggerManager.getInstance().printDebugLogs(
                            TAG,
                            "Network:" + networkInfo.typeName + "=" + networkInfo.state
                        )
                    }
                }
            }

            this.initialized = true
            // Device class defaults to "smartphone"; a TV system feature wins over screen size,
            // and only non-TV devices are measured.
            var deviceType = "smartphone"
            val context = CoreEngine.getInstance().context
            if (context != null && context.packageManager != null && (context.packageManager
                    .hasSystemFeature("com.google.android.tv")
                        || context.packageManager
                    .hasSystemFeature("android.software.leanback"))
            ) {
                deviceType = "tv"
            } else {
                val context = CoreEngine.getInstance().context
                val displayMetrics = DisplayMetrics()
                if (context != null) {
                    val windowManager =
                        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

                    if (windowManager != null) {
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                        // Pixels divided by dots per inch gives inches, so for example 1080x1920
                        // at 420 dpi is about 2.57 by 4.57 inches.
                        val widthDpi =
                            displayMetrics.widthPixels / displayMetrics.xdpi
                        val heightDpi =
                            displayMetrics.heightPixels / displayMetrics.ydpi
                        // Screen diagonal in inches
                        val screenDiagonal = sqrt((heightDpi * heightDpi + widthDpi * widthDpi).toDouble())
                        // Continuing the examples, 2.57 by 4.57 gives a diagonal of about 5.2 and
                        // stays "smartphone", while 1600x2560 at 320 dpi gives 5 by 8 and a
                        // diagonal of about 9.4, which becomes "tablet".
                        if (screenDiagonal >= 6.5) {
                            deviceType = "tablet"
                        }
                    }
                }
            }

            val finalDeviceType = deviceType
            // The lambda receives the script object; each JS method is looked up by name, cast to
            // JSFunction and invoked with that object as its receiver, and every later
            // notification follows this same pattern.
            coreEngine.getSingleton("AppStateManager"){ jsObject ->
                val jsContext = coreEngine.jsContext
                val setDeviceInfo =
                    jsObject.getProperty("setDeviceInfo").cast(JSFunction::class.java)
                setDeviceInfo.invoke(
                    jsObject,
                    jsContext.createJSString("Android"),
                    jsContext.createJSString(
                        Build.VERSION.RELEASE
                    ),
                    jsContext.createJSString(finalDeviceType)
                )

                // bind is called only after setDeviceInfo, so the script has the device details
                // before it starts listening.
                val bind = jsObject.getProperty("bind").cast(JSFunction::class.java)
                bind.invoke(jsObject)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Polling stops here, but the network callback stays registered; because the future is now
        // null, onReceive will update state without restarting polling while in the background.
        pauseNetworkObserver()
        coreEngine.getSingleton("AppStateManager"){ jsObject ->
            val notifyBackground =
                jsObject.getProperty("notifyBackground").cast(JSFunction::class.java)
            notifyBackground.invoke(jsObject)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Resuming schedules a poll with zero delay, so the script is told the current network
        // state immediately on return to the foreground.
        resumeNetworkObserver()
        coreEngine.getSingleton("AppStateManager"){ jsObject ->
            val notifyForeground =
                jsObject.getProperty("notifyForeground").cast(JSFunction::class.java)
            notifyForeground.invoke(jsObject)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Cancelling first keeps the periodic poll from running alongside this immediate update.
        // If polling was running, restarting afterwards resets the five second timer from now.
        val wasPolling = networkObserverFuture != null
        pauseNetworkObserver()
        updateNetworkState()
        if (wasPolling) resumeNetworkObserver()
    }

    fun pauseNetworkObserver() {
        // cancel(true) may interrupt an update already running on the scheduler thread; the method
        // is harmless to call when nothing is scheduled.
        if (networkObserverFuture != null) networkObserverFuture!!.cancel(true)
        networkObserverFuture = null
    }

    fun registerNetworkObserver() {
        // Reports the current state once before polling and the callback take over.
        updateNetworkState()
        resumeNetworkObserver()

        val cm = context
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            val builder = NetworkRequest.Builder()
            // Both availability and loss of any network that matches the default request go
            // through onReceive, so they share the cancel, update and restart sequence.
            networkCallback = object : NetworkCallback() {
                override fun onAvailable(network: Network) {
                    onReceive(
                        context,
                        null
                    )
                }

                override fun onLost(network: Network) {
                    onReceive(
                        context,
                        null
                    )
                }
            }
            cm.registerNetworkCallback(builder.build(), networkCallback as NetworkCallback)
        }
    }

    fun registerVolumeObserver() {
        startVolumeCheck()

        val handler = Handler(Looper.getMainLooper())
        // The handler delivers onChange on the main thread, but startVolumeCheck moves the audio
        // query and JS call onto a new thread.
        volumeObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)

                startVolumeCheck()
            }
        }

        val resolver = context?.contentResolver
        // Observing all of Settings.System with descendants means unrelated setting changes also
        // trigger a check, and those are silent unless the volume crossed the threshold.
        resolver?.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver!!)
    }

    fun release() {
        // Removal is posted to the main thread for the same reason addObserver is in init.
        Handler(Looper.getMainLooper()).post(Runnable {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(
                this@AppStateManager
            )
        })

        unregisterNetworkObserver()
        unregisterVolumeObserver()

        this.initialized = false
    }

    fun resumeNetworkObserver() {
        // Cancelling first ensures only one periodic task exists, however often resume is called.
        pauseNetworkObserver()

        // The first run happens immediately, then every five seconds measured from each start.
        networkObserverFuture = scheduler.scheduleAtFixedRate({ updateNetworkState() }, 0, 5, TimeUnit.SECONDS)
    }

    fun unregisterNetworkObserver() {
        if (context != null) {
            // Unregistering happens only if a callback was created, and the reference is cleared
            // either way so a later init starts clean.
            if (networkCallback != null) {
                val cm = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                cm?.unregisterNetworkCallback(networkCallback as NetworkCallback)
            }

            networkCallback = null
        }

        pauseNetworkObserver()
    }

    fun unregisterVolumeObserver() {
        if (volumeObserver != null) {
            val resolver = context?.contentResolver
            resolver?.unregisterContentObserver(volumeObserver!!)
        }
    }

    /**
     * Runs on the scheduler thread or on the network callback's thread; it sends a notification on
     * every call, not only when something changes.
     */
    fun updateNetworkState() {
        val cm = context
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            val ni = cm.activeNetworkInfo
            // Interface details are logged only when a connected network's type name differs from
            // the last one logged; for example, repeated Wi-Fi polls log once, and a switch to
            // mobile logs again.
            if (ni != null && ni.state == NetworkInfo.State.CONNECTED && (activeNetworkTypeName == null || activeNetworkTypeName != ni.typeName)) {
                for (networkInfo in cm.allNetworkInfo) {
                    if (networkInfo != null) {
                        LoggerManager.getInstance().printDebugLogs(
                            TAG,
                            "Network:" + networkInfo.typeName + "=" + networkInfo.state
                        )
                    }
                }

                LoggerManager.getInstance().printDebugLogs(
                    TAG, "Network:Active interface: " + ni.typeName + "=" + ni.state
                )
                activeNetworkTypeName = ni.typeName
            }

            // Three outcomes follow: connected sends notifyNetworkAvailable, disconnected or no
            // active network sends notifyNetworkLost, and other states such as connecting send
            // nothing.
            if (ni != null) {
                if (ni.state == NetworkInfo.State.CONNECTED) {
                    // The code is read before the thread starts, so the script receives the value
                    // from this check even if the network changes before the thread runs.
                    val networkType = networkTypeFromSystem

                    // Each notification gets its own thread, so the scheduler and the callback
                    // thread do not wait for the JS call.
                    val thread: Thread = object : Thread(){
                        override fun run() {
                            coreEngine.getSingleton("AppStateManager"){ jsObject ->
                                val notifyNetworkAvailable =
                                    jsObject.getProperty("notifyNetworkAvailable").cast(JSFunction::class.java)
                                notifyNetworkAvailable.invoke(jsObject, coreEngine.jsContext.createJSNumber(networkType))
                            }
                        }
                    }

                    thread.start()
                } else if (ni.state == NetworkInfo.State.DISCONNECTED) {
                    if (activeNetworkTypeName != null) {
                        for (networkInfo in cm.allNetworkInfo) {
                            if (networkInfo != null) {
                                LoggerManager.getInstance().printDebugLogs(
                                    TAG,
                                    "Network:" + networkInfo.typeName + "=" + networkInfo.state
                                )
                            }
                        }

                        // Clearing the name makes the next connection log its interfaces again,
                        // even if it has the same type as before.
                        activeNetworkTypeName = null
                    }

                    val thread: Thread = object : Thread(){
                        override fun run() {
                            coreEngine.getSingleton("AppStateManager"){ jsObject ->
                                val notifyNetworkLost =
                                    jsObject.getProperty("notifyNetworkLost").cast(JSFunction::class.java)
                                notifyNetworkLost.invoke(jsObject)
                            }
                        }
                    }

                    thread.start()
                }
            } else {
                // No active network is treated like a disconnect, with the same logging reset and
                // notifyNetworkLost.
                if (activeNetworkTypeName != null) {
                    for (networkInfo in cm.allNetworkInfo) {
                        if (networkInfo != null) {
                            LoggerManager.getInstance().printDebugLogs(
                                TAG,
                                "Network:" + networkInfo.typeName + "=" + networkInfo.state
                            )
                        }
                    }

                    activeNetworkTypeName = null
                }

                val thread: Thread = object : Thread(){
                    override fun run() {
                        coreEngine.getSingleton("AppStateManager"){ jsObject ->
                            val notifyNetworkLost =
                                jsObject.getProperty("notifyNetworkLost").cast(JSFunction::class.java)
                            notifyNetworkLost.invoke(jsObject)
                        }
                    }
                }

                thread.start()
            }
        }
    }

    /**
     * Each call starts a new thread that compares the music stream volume with the previous
     * reading and updates lastVolumeLevel after any notification.
     */
    fun startVolumeCheck() {
        val thread = Thread {
            val audioManager =
                context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            // Only crossings of the threshold notify: for example, 3 to 1 sends notifyMute, 1 to 0
            // sends nothing, and 0 to 4 sends notifyUnmute.
            if (volumeLevel <= 1 && lastVolumeLevel > 1) {
                coreEngine.getSingleton("AppStateManager"){ jsObject ->
                    val notifyMute = jsObject.getProperty("notifyMute").cast(JSFunction::class.java)
                    notifyMute.invoke(jsObject)
                }
            } else if (volumeLevel > 1 && lastVolumeLevel <= 1) {
                coreEngine.getSingleton("AppStateManager"){ jsObject ->
                    val notifyUnmute = jsObject.getProperty("notifyUnmute").cast(JSFunction::class.java)
                    notifyUnmute.invoke(jsObject)
                }
            }

            lastVolumeLevel = volumeLevel
        }

        thread.start()
    }

    // Numeric code of the active connection, as reported to the JS engine
    val networkTypeFromSystem: Int
        get() {
            // Returns 99 when there is no connectivity service or no active network, and also for
            // any state other than connected or disconnected.
            val cm = context
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val ni = (cm?.activeNetworkInfo ?: return 99)

            if (ni.state == NetworkInfo.State.DISCONNECTED) {
                return 0
            } else if (ni.state == NetworkInfo.State.CONNECTED) {
                if (ni.type == ConnectivityManager.TYPE_WIFI) {
                    // For Wi-Fi, missing connection info returns 10; otherwise the frequency in
                    // MHz decides, so 2412 returns 11 and 5180 returns 12.
                    val info = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    val wifiinfo = info?.connectionInfo ?: return 10

                    val frequency = wifiinfo.frequency
                    if (1 <= frequency && frequency < 5000) {
                        return 11
                    } else if (frequency > 5000) {
                        return 12
                    }
                } else if (ni.type == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtypes group into 21, 22, 23 and 24 as listed, and any subtype not
                    // listed returns 20.
                    when (ni.subtype) {
                        TelephonyManager.NETWORK_TYPE_1xRTT -> return 21
                        TelephonyManager.NETWORK_TYPE_HSDPA -> return 22
                        TelephonyManager.NETWORK_TYPE_CDMA -> return 21
                        TelephonyManager.NETWORK_TYPE_EDGE -> return 21
                        TelephonyManager.NETWORK_TYPE_EVDO_0 -> return 22
                        TelephonyManager.NETWORK_TYPE_EVDO_A -> return 22
                        TelephonyManager.NETWORK_TYPE_GPRS -> return 21
                        TelephonyManager.NETWORK_TYPE_IDEN -> return 21
                        TelephonyManager.NETWORK_TYPE_GSM -> return 21
                        TelephonyManager.NETWORK_TYPE_HSPA -> return 22
                        TelephonyManager.NETWORK_TYPE_UMTS -> return 22
                        TelephonyManager.NETWORK_TYPE_HSUPA -> return 22
                        TelephonyManager.NETWORK_TYPE_EVDO_B -> return 22
                        TelephonyManager.NETWORK_TYPE_EHRPD -> return 22
                        TelephonyManager.NETWORK_TYPE_HSPAP -> return 22
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> return 22
                        TelephonyManager.NETWORK_TYPE_LTE -> return 23
                        TelephonyManager.NETWORK_TYPE_IWLAN, 19 -> return 23
                        TelephonyManager.NETWORK_TYPE_NR -> return 24
                        else -> return 20
                    }
                } else if (ni.type == ConnectivityManager.TYPE_ETHERNET) {
                    return 30
                }
                // Reached for connected types other than Wi-Fi, mobile and Ethernet, and for Wi-Fi
                // whose frequency matches neither range, such as 0.
                return 1
            }

            return 99
        }

    companion object {
        /**
         * Tag passed to LoggerManager for every debug line written by this class.
         */
        private const val TAG = "BpkAppStateMgr"
    }
}
