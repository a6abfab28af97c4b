/*
 * onCreate wires the whole screen in one fixed order: an asset loader for the page's domain, two
 * player controllers, a bridge exposed to the web view under three JavaScript names, an HDMI audio
 * receiver and a network callback, then the start page. Each onStart gives both controllers a
 * fresh player factory whose bandwidth samples go back to that controller. Most calls from the
 * page or the system are posted as numbered commands or runnables on one main-looper handler, so
 * they run on the UI thread in the order they were posted. Events reach the page by evaluating its
 * registered callback with JSON-quoted arguments.
 */
package tv.norvator.htmlapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.pelvotia.ActivityCommand
import app.pelvotia.AssetWebViewClient
import app.pelvotia.CallbackAssignRunnable
import app.pelvotia.CloseWindowChromeClient
import app.pelvotia.ExitClickListener
import app.pelvotia.Finishable
import app.pelvotia.HdmiAudioPlugReceiver
import app.pelvotia.NorvatorJsBridge
import app.pelvotia.PipEnterRunnable
import app.pelvotia.ReceiverFactory
import app.pelvotia.TvPlayerController
import app.playback.ExoPlayerFactory
import assets.AssetRequestLoader
import assets.AssetRouteHandler
import assets.RouteMatcher
import com.bumptech.glide.request.FutureTarget
import com.obteria.kplus.R
import databinding.ActivityBinding
import org.json.JSONObject
import support.AssetFileOpener

/**
 * Matched in onActivityResult; each code posts its own command.
 */
const val RETURN_FROM_EXTERNAL_APP_REQUEST_CODE = 1

const val OPEN_APP_STORE_REQUEST_CODE = 2

/**
 * Used both for the asset route prefix and for START_URL, so the two must stay in step.
 */
const val ASSETS_PATH = "assets"
const val STATIC_DOMAIN = "static.vendor.example"
val STATIC_DOMAIN_SUBDIR = "androidtv"

/**
 * The TV launcher screen: a web page served from the app's assets drives two players (the main
 * one and a picture-in-picture one) through the JavaScript bridges, and gets the players' and the
 * device's events back through the callback it registers.
 */
class FullscreenActivity : AppCompatActivity(), Finishable {
    /**
     * Bound to the main looper, so every post here runs on the UI thread, in posting order.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate; reading either before then throws.
     */
    lateinit var playerHandler: TvPlayerController
    lateinit var playerPiPHandler: TvPlayerController
    lateinit var binding: ActivityBinding
    @JvmField var backgroundTarget: FutureTarget<Drawable>? = null
    var webView: WebView? = null
    /**
     * True only between onStart and onStop.
     */
    var started = false
    lateinit var assetLoader: AssetRequestLoader
    lateinit var bridge: NorvatorJsBridge

    /** The page's event callback, key-down callback and key-up callback (function names). */
    @JvmField var firstCallback: String? = null
    @JvmField var secondCallback: String? = null
    @JvmField var thirdCallback: String? = null

    /**
     * Read in onCreate and read again on every HDMI audio plug event.
     */
    private lateinit var audioCapabilities: AudioCapabilities
    /**
     * Kept so that onDestroy can unregister what onCreate registered.
     */
    private var hdmiReceiver: BroadcastReceiver? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioCapabilities = AudioCapabilities.getCapabilities(this)
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A single route: requests to STATIC_DOMAIN whose path starts with /assets/ are handed to
        // the asset file handler.
        assetLoader = AssetRequestLoader(
            listOf(RouteMatcher(STATIC_DOMAIN, "/$ASSETS_PATH/", false, AssetRouteHandler(AssetFileOpener(this)))))

        // The main controller also gets the TV view; the picture-in-picture one gets null there.
        // The last arguments differ, 3 and 1.
        playerHandler = TvPlayerController("player", handler, this, binding.tvView, binding.playerView, 3)
        playerPiPHandler = TvPlayerController("playerPiP", handler, this, null, binding.pipPlayerView, 1)
        bridge = NorvatorJsBridge(this, this, playerHandler, playerPiPHandler, lifecycleScope)

        val view = binding.webView
        webView = view
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // Lets the page start playback without a user gesture.
        view.settings.mediaPlaybackRequiresUserGesture = false
        view.webViewClient = AssetWebViewClient(this)
        view.webChromeClient = CloseWindowChromeClient(this)
        // The bridge and its two player bridges, indexes 0 and 1, are exposed under three
        // JavaScript names.
        view.addJavascriptInterface(bridge, NorvatorJsBridge.TAG)
        view.addJavascriptInterface(bridge.getPlayerBridge(0), "JsPlayerBridge")
        view.addJavascriptInterface(bridge.getPlayerBridge(1), "JsPlayerBridgePiP")

        // The factory's result is cast with as, so an object of another type throws a
        // ClassCastException here.
        val receiver = ReceiverFactory(this, HdmiAudioPlugReceiver.RECEIVER_ID).invoke() as BroadcastReceiver
        // Not exported, yet the system's HDMI audio broadcast still arrives.
        ContextCompat.registerReceiver(this, receiver, IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        hdmiReceiver = receiver
        val callback = ReceiverFactory(this, 1).invoke() as ConnectivityManager.NetworkCallback
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        networkCallback = callback

        // Loaded last, because interfaces added to a web view are visible only to pages loaded
        // after they were added.
        view.loadUrl(START_URL)
    }

    override fun onStart() {
        super.onStart()
        started = true
        for (controller in listOf(playerHandler, playerPiPHandler)) {
            // The lambda captures this loop's controller, so each one gets only its own bandwidth
            // samples.
            controller.exoFactory = ExoPlayerFactory(this, handler,
                BandwidthMeter.EventListener { elapsedMs, bytes, bitrate ->
                    controller.onBandwidthSample(elapsedMs, bytes, bitrate)
                })
            controller.initialized = true
        }
    }

    override fun onStop() {
        // Cleared at once, while the posted command runs later on the main loop, after
        // super.onStop.
        started = false
        handler.post(ActivityCommand(this, 4))
        super.onStop()
    }

    override fun onDestroy() {
        hdmiReceiver?.let { unregisterReceiver(it) }
        networkCallback?.let {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
        }
        // Nulled so that later evaluate and goToIdx calls, which use webView?., do nothing after
        // destruction.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so the posted command reads the new one.
        setIntent(intent)
        handler.post(ActivityCommand(this, 5))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored.
        when (requestCode) {
            RETURN_FROM_EXTERNAL_APP_REQUEST_CODE -> handler.post(ActivityCommand(this, 1))
            OPEN_APP_STORE_REQUEST_CODE -> handler.post(ActivityCommand(this, 2))
        }
    }

    /** Keys the web view leaves unhandled go to the page's key callbacks when it has set them. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // With no key callback, the key gets default handling; otherwise key code 23 with callback
        // "k" runs k(23), and the key counts as handled.
        val callback = secondCallback ?: return super.onKeyDown(keyCode, event)
        evaluate("$callback($keyCode)")
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val callback = thirdCallback ?: return super.onKeyUp(keyCode, event)
        evaluate("$callback($keyCode)")
        return true
    }

    /** Without a page key callback, back asks whether to leave the app. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage(R.string.html_exit_question)
            .setPositiveButton(R.string.html_exit, ExitClickListener(this))
            .setNegativeButton(R.string.html_cancel, null)
            .show()
    }

    /** Calls the page's event callback with the tag ("player", "playerPiP", "activity", "network"). */
    fun sendEvent(tag: String?, event: String, payload: String?) {
        // With no event callback set, the event is dropped.
        val callback = firstCallback ?: return
        // Example: tag "network", event "lost", payload null with callback "cb" runs
        // cb("network","lost",null); quoting escapes any quotes in the payload.
        evaluate("$callback(${quote(tag)},${quote(event)},${quote(payload)})")
    }

    private fun evaluate(script: String) {
        // Posted to the UI thread, because callers such as the JavaScript bridges may be on other
        // threads.
        runOnUiThread { webView?.evaluateJavascript(script, null) }
    }

    /**
     * Only clears the flags and the keep-screen-on window flag; it releases no player object here.
     */
    fun releasePlayers() {
        playerHandler.initialized = false
        playerPiPHandler.initialized = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Gives the focus from one player to the other and moves the layout to the given state. */
    fun switchPlayers(from: TvPlayerController, to: TvPlayerController, state: Int) {
        // The same pair of mode values that onExpertModeChanged uses for focused and unfocused.
        from.mode = 2
        to.mode = 1
        binding.motionLayout.transitionToState(state)
    }

    /**
     * Same result as isDolbyAtmosSupported.
     */
    fun supportsJoc(): Boolean = isDolbyAtmosSupported()

    fun isDolbyAtmosSupported(): Boolean = audioCapabilities.supportsEncoding(C.ENCODING_E_AC3_JOC)

    /** The audio output changed: its capabilities are read again. */
    @Suppress("DEPRECATION")
    fun onHdmiAudioPlug(plugged: Boolean) {
        // The flag is not used; the capabilities are read again on both plug and unplug.
        audioCapabilities = AudioCapabilities.getCapabilities(this)
    }

    fun clearBrowserCache() {
        handler.post(ActivityCommand(this, 3))
    }

    /** Loads the start page again. */
    fun goToIdx() {
        // Posted, so a call from any thread loads on the UI thread.
        handler.post { webView?.loadUrl(START_URL) }
    }

    fun onCasInfo(info: String) {
        sendEvent("activity", "casInfo", info)
    }

    /** Enters (the main player focused) or leaves the picture-in-picture layout. */
    fun onExpertModeChanged(enabled: Boolean, backgroundUrl: String?) {
        // Leaving the layout does not change either controller's mode.
        if (enabled) {
            playerHandler.mode = 1
            playerPiPHandler.mode = 2
        }
        // The layout change itself runs later, in this runnable.
        handler.post(PipEnterRunnable(this, enabled, backgroundUrl))
    }

    fun setBackground(drawable: Drawable) {
        binding.backgroundLayout.background = drawable
    }

    fun reportState() {
        handler.post(ActivityCommand(this, 0))
    }

    fun setCallback(callback: String) {
        // Each setter posts a different index, 2, 1 or 0, to the same runnable type; the field is
        // set only when the post runs.
        handler.post(CallbackAssignRunnable(this, callback, 2))
    }

    fun setKeyCallback(callback: String) {
        handler.post(CallbackAssignRunnable(this, callback, 1))
    }

    fun setKeyUpCallback(callback: String) {
        handler.post(CallbackAssignRunnable(this, callback, 0))
    }

    companion object {
        @JvmField var initMarker = 0

        /** The page, served from assets/androidtv/ by the asset loader. */
        val START_URL = "https://$STATIC_DOMAIN/$ASSETS_PATH/$STATIC_DOMAIN_SUBDIR/index.html"

        /**
         * Null becomes the JavaScript literal null, not the string "null".
         */
        private fun quote(text: String?): String = if (text == null) "null" else JSONObject.quote(text)
    }
}
