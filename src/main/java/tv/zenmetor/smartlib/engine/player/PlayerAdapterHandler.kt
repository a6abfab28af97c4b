/*
 * Base class for the Java side of a player adapter. createJSObject exposes the property getters
 * and the two session hooks to JS as native functions bound to this instance, so subclasses supply
 * the real figures by overriding the properties. Attaching keeps the JS adapter object and the
 * player; detaching releases the session objects first and then drops the player. The notify and
 * set calls queue a call to the JS adapter function of the same name on the engine executor.
 * Without a JS adapter they do nothing, and before engine init they are logged and dropped.
 */
package tv.zenmetor.smartlib.engine.player

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.Method

import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

/**
 * Java side of one player adapter. The JS adapter object built by the engine's PlayerManager reads the
 * player's figures through the native functions of [createJSObject]; the notify and set calls hand the
 * player's events to the JS adapter on the engine executor.
 */
abstract class PlayerAdapterHandler {
    /**
     * These defaults are what JS reads through createJSObject until a subclass overrides them with
     * its player's values.
     */
    open val name: String = ""
    open var duration: Double = 0.0
    open var position: Double = 0.0
    open var bitrate: Int = 0
    open var volume: Double = 0.0
    open val version: String = ""
    /**
     * A new empty JS object is built on every read.
     */
    open val capabilities: JSValue
        get() = CoreEngine.getInstance().getJSContext().createJSObject()

    /** The JS adapter object, set by [attachPlayer]. */
    var jsPlayerAdapter: JSObject? = null
    /**
     * Set by attachPlayerOnSameThread and cleared by detachPlayerOnSameThread.
     */
    var attachedPlayer: Any? = null
    /**
     * True only between attachPlayerFromSmartLibSingleton and detachPlayerFromSmartLibSingleton,
     * so the singleton detach runs once.
     */
    var attachedToSmartLib = false

    /**
     * Keeps the JS adapter and attaches the player on the calling thread.
     */
    open fun attachPlayer(adapter: JSObject, player: Any, extra: Any?): Boolean {
        // Always returns true here; PlayerManagerHandler treats false as a rejection and moves on
        // to the next candidate.
        jsPlayerAdapter = adapter
        attachPlayerOnSameThread(player, extra)
        return true
    }

    open fun attachPlayerOnSameThread(player: Any, extra: Any?) {
        attachedPlayer = player
        initSessionPlayerObjects()
    }

    /**
     * The base class accepts no player; subclasses override this to say whether they can drive the
     * given object.
     */
    open fun checkPlayer(player: Any, extra: Any?): Boolean = false

    /** Ends the player's session: the session objects are released and the player let go. */
    open fun detachPlayer() {
        // The session objects are released before the player reference is cleared, so the release
        // hook still sees the attached player.
        releaseSessionPlayerObjects()
        detachPlayerOnSameThread()
    }

    open fun detachPlayerOnSameThread() {
        attachedPlayer = null
    }

    open fun initSessionPlayerObjects() {}

    open fun releaseSessionPlayerObjects() {}

    fun getJSPlayerAdapter(): JSValue =
        jsPlayerAdapter ?: CoreEngine.getInstance().getJSContext().createJSUndefined()

    fun attachPlayerFromSmartLibSingleton() {
        // Unlike attachPlayer, this sets neither a player nor a JS adapter; it only flags the link
        // and sets up the session objects.
        attachedToSmartLib = true
        initSessionPlayerObjects()
    }

    fun detachPlayerFromSmartLibSingleton() {
        // Only a handler attached through the singleton detaches here; a repeated call finds the
        // flag false and does nothing.
        if (attachedToSmartLib) {
            attachedToSmartLib = false
            detachPlayer()
        }
    }

    /** The native functions the JS adapter calls: the player's figures and its session hooks. */
    fun createJSObject(): JSObject {
        val jsContext = CoreEngine.getInstance().getJSContext()
        val native = jsContext.createJSObject()
        // Methods are looked up on the base class, but they are invoked on this instance, so a
        // subclass's overridden getters are the ones JS reaches.
        val type = PlayerAdapterHandler::class.java
        // These names are the JVM getters of the properties above; getMethod throws
        // NoSuchMethodException if a property is renamed.
        for (getter in listOf("getName", "getVersion", "getDuration", "getPosition", "getBitrate", "getVolume", "getCapabilities")) {
            val method = type.getMethod(getter)
            native.setProperty(getter, jsContext.createJSFunction(this, Method.create(method.returnType, method)))
        }
        for (hook in listOf("initSessionPlayerObjects", "releaseSessionPlayerObjects")) {
            // The hooks return nothing, so Void is given as the return type.
            native.setProperty(hook, jsContext.createJSFunction(this, Method.create(Void::class.java, type.getMethod(hook))))
        }
        return native
    }

    /**
     * Each notify and set call passes its arguments, in order, to the JS adapter function of the
     * same name.
     */
    fun notifyFirstImage() = send("notifyFirstImage")

    fun notifyStallStart() = send("notifyStallStart")

    fun notifyStallEnd(playWhenReady: Boolean) = send("notifyStallEnd", playWhenReady)

    fun notifyResume() = send("notifyResume")

    fun notifyPause() = send("notifyPause")

    fun notifyLoading() = send("notifyLoading")

    fun notifyClose() = send("notifyClose")

    fun notifySeek(from: Long, to: Long) = send("notifySeek", from, to)

    fun notifyLayerSwitch(bitrate: Int) = send("notifyLayerSwitch", bitrate)

    fun notifyPlayerError(code: Int, description: String) = send("notifyPlayerError", code, description)

    fun notifyVolumeChanged(volume: Double) = send("notifyVolumeChanged", volume)

    fun setStatusCode(code: Int) = send("setStatusCode", code)

    fun setPlayerErrorCode(code: String) = send("setPlayerErrorCode", code)

    fun setCustomParameter(name: String, value: String) = send("setCustomParameter", name, value)

    fun onDashEvent(message: String) = send("onDashEvent", message)

    /** Calls the JS adapter's function of that name on the engine executor; without a JS adapter nothing is sent. */
    private fun send(function: String, vararg args: Any) {
        // Calls before attachPlayer has stored a JS adapter are dropped without a log.
        val adapter = jsPlayerAdapter ?: return
        val engine = CoreEngine.getInstance()
        if (!engine.isInitialized()) {
            LoggerManager.getInstance().printWarnLogs("BpkPlayerAdapter", "$function dropped: engine not initialized")
            return
        }
        // The adapter is captured now, so a later change to jsPlayerAdapter does not redirect a
        // call that is already queued.
        engine.getCoreExecutor().execute {
            val jsContext = engine.getJSContext()
            // The arguments are converted on the executor, where the JS context is used. For
            // example, notifySeek(1000, 5000) converts 1000 and 5000 and invokes the adapter's
            // notifySeek with them.
            val jsArgs = Array(args.size) { QuickJSUtils.toJS(jsContext, args[it]) }
            // The function is looked up by name at call time and invoked with the adapter as this.
            adapter.getProperty(function).cast(JSFunction::class.java).invoke(adapter, jsArgs)
        }
    }
}
