/*
 * Wraps one streaming session and handles four jobs: building it from key/value parameters,
 * attaching an ExoPlayer, resolving playback URLs off the calling thread, and turning ad events
 * into JSON strings for a process-wide callback. A getURL call stores a GetURLRequest in a single
 * slot in the companion. A worker thread takes the request from that slot and runs process(),
 * which makes the blocking session call and reports the result through the request's callback.
 * stopSession and the worker share stateInGetURL and stateUiThreadDone under stateLock, so the
 * session is stopped by whichever side finishes last. Instances come only from newInstance,
 * because the constructor is private.
 */
package tv.norvator.htmlapp

import android.os.Handler
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import android.util.Log
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSourceEventListener
import java.io.StringWriter
import tv.zenmetor.smartlib.SmartLib
import tv.zenmetor.smartlib.ad.AdBreakData
import tv.zenmetor.smartlib.ad.AdData
import tv.zenmetor.smartlib.ad.AdManager
import tv.zenmetor.smartlib.session.streaming.StreamingSession

/**
 * The session field becomes null once stopSession stops the session on its own thread, and
 * attachPlayer and getURL then throw IllegalStateException.
 */
class SmartLibManager private constructor(var session: StreamingSession?) {
    /**
     * The worker sets this to true only while it is inside the session's getURL, and stopSession
     * reads it to decide whether to leave the stop to the worker.
     */
    var stateInGetURL = false
    /**
     * Set by stopSession and read by the worker after getURL returns, so a stop that arrives
     * during that call is carried out by the worker once the call finishes.
     */
    var stateUiThreadDone = false
    val stateLock = Object()

    fun attachPlayer(player: ExoPlayer) {
        if (session == null) {
            throw IllegalStateException("attachPlayer with null session")
        }
        session!!.attachPlayer(player)
    }

    // A newer request replaces any pending one; the replaced one is skipped
    fun getURL(requestedURL: String, cb: CancellableCallback<String?>, uiHandler: Handler) {
        if (session == null)
            throw IllegalStateException("getURL with null session")
        val request = GetURLRequest(this, requestedURL, cb, uiHandler)
        var oldRequest: GetURLRequest? = null
        // nextRequest lives in the companion, so every manager shares this slot, and a request
        // from one manager also replaces a request pending from another.
        synchronized(nextRequestLock) {
            oldRequest = nextRequest
            nextRequest = request
            (nextRequestLock as Object).notifyAll()
        }
        // skip runs after the lock is released, so the replaced request's callback and any session
        // stop never run while nextRequestLock is held.
        if (oldRequest != null) {
            Log.w(TAG, "skipping previous getURL because of new request")
            oldRequest!!.skip()
        }
    }

    /**
     * Returns null after the session has been stopped and cleared on the calling thread.
     */
    val mediaSourceEventListener: MediaSourceEventListener?
        get() {
            if (session == null)
                return null
            @Suppress("UNCHECKED_CAST")
            return session!!.listener as MediaSourceEventListener
        }

    /**
     * If the worker is inside getURL, this only records the stop and returns, and the session
     * field stays non-null until the worker posts the stop to uiHandler. Otherwise it stops the
     * session and clears the field, and a second call then returns at the null check.
     */
    fun stopSession() {
        var stopInWorkerThread = false
        synchronized(stateLock) {
            stateUiThreadDone = true
            stopInWorkerThread = stateInGetURL
        }
        if (stopInWorkerThread) {
            // implicit dependency: worker thread will handle this in process()
            Log.i(TAG, "stopSession leaving stopStreamingSession to worker thread")
            return
        }
        if (session == null)
            return
        session!!.stopStreamingSession()
        session = null
    }

    /**
     * Returns the session's bookmark position, or null once the session field is cleared.
     */
    val correctedPosition: Long?
        get() {
            val session = session
            return if (session != null) session.positionForBookmark else null
        }

    /**
     * Without a session the position passes through unchanged, so after stopSession,
     * getRecalculatedPosition(5000) returns 5000.
     */
    fun getRecalculatedPosition(pos: Long): Long {
        val session = session
        return if (session != null) session.getPositionForPlayback(pos) else pos
    }

    /**
     * Reads an object shaped like {"params":[{"key":...,"value":...}]}. Unknown names are skipped,
     * a repeated "params" keeps the last list, an empty array is accepted, and a missing "params"
     * throws.
     */
    data class SmartLibMetadata (val params: List<SmartLibParam>) {
        companion object {
            private fun readParamsList(r: JsonReader) : List<SmartLibParam> {
                val ret = mutableListOf<SmartLibParam>()
                r.beginArray()
                // Each element must be an object read by SmartLibParam.readJson, and the loop
                // stops at the closing bracket.
                while (r.peek() != JsonToken.END_ARRAY) {
                    ret.add(SmartLibParam.readJson(r))
                }
                r.endArray()
                return ret
            }

            fun readJson(r: JsonReader) : SmartLibMetadata {
                var params : List<SmartLibParam>? = null
                r.beginObject()
                // Reads names until the reader reaches the object's end, so endObject below always
                // finds END_OBJECT unless a value has an unexpected type.
                while (r.peek() == JsonToken.NAME) {
                    when (r.nextName()) {
                        "params" -> {
                            params = SmartLibMetadata.readParamsList(r)
                        }
                        else -> {
                            r.skipValue()
                        }
                    }
                }
                r.endObject()
                if (params == null) {
                    throw Exception("params missing while deserializing SmartLibMetadata")
                }
                return SmartLibMetadata(params = params)
            }
        }
    }

    /**
     * Both fields must be JSON strings, and a repeated name keeps its last value. For example,
     * {"key":"a","value":"1","x":2} gives SmartLibParam("a","1").
     */
    data class SmartLibParam (val key: String, val value: String) {
        companion object {
            fun readJson(r: JsonReader) : SmartLibParam {
                var key : String? = null
                var value : String? = null
                r.beginObject()
                while (r.peek() == JsonToken.NAME) {
                    when (r.nextName()) {
                        "key" -> {
                            key = r.nextString()
                        }
                        "value" -> {
                            value = r.nextString()
                        }
                        else -> {
                            r.skipValue()
                        }
                    }
                }
                r.endObject()
                if (key == null) {
                    throw Exception("key missing while deserializing SmartLibParam")
                }
                if (value == null) {
                    throw Exception("value missing while deserializing SmartLibParam")
                }
                return SmartLibParam(key=key!!, value=value!!)
            }
        }
    }

    companion object {
        const val TAG = "SmartLibManager"

        /**
         * All sessions share one callback, and every JSON string built by the ad listeners below
         * goes to it. While it is null, those strings are dropped.
         */
        private var dataCallback: AdDataCallback? = null

        fun setDataCallback(dataCallback: AdDataCallback?) {
            Companion.dataCallback = dataCallback
        }

        /**
         * One URL resolution: the worker thread runs process, and the thread that called getURL
         * runs skip when a newer request replaces this one.
         */
        class GetURLRequest(private val manager: SmartLibManager,
                            private val requestedURL: String,
                            private val cb: CancellableCallback<String?>,
                            private val uiHandler: Handler) {

            fun process()
            {
                // The flag is set before the session is read, so a stopSession that arrives from
                // here on defers the stop to this thread.
                synchronized(manager.stateLock) {
                    manager.stateInGetURL = true
                }
                val session = manager.session
                if (session == null) {
                    cb.call(null)
                    return
                }
                // Blocks the worker thread until the session returns a result.
                val sres = session.getURL(requestedURL)
                var shouldStop = false
                // Clearing the flag and reading the stop flag in one locked block means either
                // stopSession stops the session or this thread does, never both.
                synchronized(manager.stateLock) {
                    manager.stateInGetURL = false
                    shouldStop = manager.stateUiThreadDone
                }
                // The callback is not called here, and the stop runs on the UI thread through
                // uiHandler.
                if (shouldStop) {
                    Log.i(TAG, "worker thread stopping streaming session after stopSession during getURL")
                    uiHandler.post {
                        session.stopStreamingSession()
                    }
                    return
                }
                if (sres.isError) {
                    Log.w(TAG, "getURL failed: ${sres.errorMessage}")
                    // A false return is treated as a cancelled callback, so the session is stopped
                    // on the UI thread because nobody will use it.
                    if (!cb.call(null)) {
                        Log.i(TAG, "worker thread stopping streaming session (cancelled callback)")
                        uiHandler.post {
                            session.stopStreamingSession()
                        }
                    }
                    return
                }
                // On success the resolved URL is delivered, with the same stop-on-cancel handling
                // as the error path.
                if (!cb.call(sres.url)) {
                    Log.i(TAG, "worker thread stopping streaming session (cancelled callback)")
                    uiHandler.post {
                        session.stopStreamingSession()
                    }
                }
            }

            /**
             * Delivers null for a replaced request. If the callback reports a cancel, the
             * manager's current session is stopped directly on this thread, but the field is left
             * non-null.
             */
            fun skip() {
                if (!cb.call(null)) {
                    val session = manager.session
                    if (session != null) {
                        Log.i(TAG, "stopping streaming session after skipped getURL and cancelled callback")
                        session.stopStreamingSession()
                    }
                }
            }
        }

        /**
         * The single pending request shared by all managers. A new getURL overwrites it, so at
         * most one request waits here at a time.
         */
        private var nextRequest : GetURLRequest? = null
        private val nextRequestLock = Object()

        // Single worker thread that takes the latest pending request and runs it
        private val getURLThreadFunc = Runnable {
            Log.d(TAG, "worker thread starting")
            while (true) {
                // The inner loop waits again after a wakeup that finds the slot empty. Taking the
                // request and clearing the slot under the lock means each request is processed
                // once.
                var nextRequest_ : GetURLRequest? = null
                synchronized(nextRequestLock) {
                    while (nextRequest_ == null) {
                        nextRequest_ = nextRequest
                        nextRequest = null
                        if (nextRequest_ == null) {
                            (nextRequestLock as Object).wait()
                        }
                    }
                }
                Log.d(TAG, "starting getURL on worker thread")
                // process runs outside the lock, so getURL can queue a newer request while this
                // one is still resolving.
                nextRequest_!!.process()
            }
        }

        /**
         * Starts the worker when the companion is first initialized. Its loop has no exit, so the
         * thread lives as long as the process.
         */
        init {
            Thread(getURLThreadFunc, "NorvatorSmartLibManager").start()
        }

        /**
         * Applies every parameter in list order, turns on advertising and registers the shared ad
         * listeners before wrapping the session.
         */
        @JvmStatic
        fun newInstance(metadata: SmartLibMetadata) : SmartLibManager {
            Log.d(TAG, "Initializing SmartLib session with ${metadata.params.size} parameters")
            val session = SmartLib.getInstance().createStreamingSession()
            for (p in metadata.params) {
                session.setCustomParameter(p.key, p.value)
            }

            session.activateAdvertising()
            session.setAdEventsListener(adListener)
            session.setAdDataListener(adDataListener)
            return SmartLibManager(session)
        }

        /**
         * One listener object serves every session. Each handler logs the event and sends a JSON
         * object whose "event" field names the handler.
         */
        @Suppress("UNUSED")
        private val adListener: AdManager.AdEventsListener = object : AdManager.AdEventsListener {
            override fun onAdBegin(adData: AdData, adBreakData: AdBreakData) {
                Log.d(TAG, "onAdBegin: position: ${adData.startPosition}, ad duration: ${adData.duration}\n" +
                        "clickURL = ${adData.clickURL}, sequenceNumber: ${adData.index}, totalNumber: ${adBreakData.adCount}")

                // Produces the position and duration of both the ad and its break, the click URL,
                // the ad's index and the number of ads in the break.
                val bodyStr = StringWriter().use { str ->
                    val w = JsonWriter(str)
                    w.beginObject()
                    w.name("adBreakStartPosition")
                    w.value(adBreakData.startPosition)
                    w.name("adStartPosition")
                    w.value(adData.startPosition)
                    w.name("adDuration")
                    w.value(adData.duration)
                    w.name("adBreakDuration")
                    w.value(adBreakData.duration)
                    w.name("clickUrl")
                    w.value(adData.clickURL)
                    w.name("sequenceNumber")
                    w.value(adData.index)
                    w.name("totalNumber")
                    w.value(adBreakData.ads.size)
                    w.name("event")
                    w.value("onAdBegin")
                    w.endObject()
                    str.toString()
                }

                dataCallback?.onDataReceived(bodyStr)
            }

            override fun onAdBreakBegin(adBreakData: AdBreakData) {
                Log.d(TAG, "onAdBreakBegin: position: ${adBreakData.startPosition}, " +
                        "duration: ${adBreakData.duration}, totalNumber: ${adBreakData.adCount} ")

                val bodyStr = StringWriter().use { str ->
                    val w = JsonWriter(str)
                    w.beginObject()
                    w.name("position")
                    w.value(adBreakData.startPosition)
                    w.name("duration")
                    w.value(adBreakData.duration)
                    w.name("totalNumber")
                    w.value(adBreakData.adCount)

                    // Each ad in the break is written with creativeId, adId, startPosition,
                    // skipPosition and duration.
                    w.name("ads").beginArray()
                    // When ads is null, the array is still written, just empty, so consumers
                    // always find an "ads" key.
                    adBreakData.ads?.forEach { adData ->
                        w.beginObject()
                        w.name("creativeId").value(adData.creativeId)
                        w.name("adId").value(adData.adId)
                        w.name("startPosition").value(adData.startPosition)
                        w.name("skipPosition").value(adData.skipPosition)
                        w.name("duration").value(adData.duration)
                        w.endObject()
                    }
                    w.endArray()

                    w.name("event")
                    w.value("onAdBreakBegin")
                    w.endObject()
                    str.toString()
                }

                dataCallback?.onDataReceived(bodyStr)
            }

            override fun onAdBreakEnd(adBreakData: AdBreakData) {
                Log.d(TAG, "onAdBreakEnd")

                // Only the event name is sent, because the break's data is not included.
                val bodyStr = StringWriter().use { str ->
                    val w = JsonWriter(str)
                    w.beginObject()
                    w.name("event")
                    w.value("onAdBreakEnd")
                    w.endObject()
                    str.toString()
                }

                dataCallback?.onDataReceived(bodyStr)
            }

            // Only logs; no JSON is sent to dataCallback for this event.
            override fun onAdEnd(adData: AdData, adBreakData: AdBreakData) {
                Log.d(TAG, "onAdEnd")
            }

            override fun onAdSkippable(
                adData: AdData, adBreakData: AdBreakData,
                adSkippablePosition: Long, adEndPosition: Long, adBreakEndPosition: Long
            ) {
                Log.d(
                    TAG,
                    "onAdSkippable: adSkippablePosition: $adSkippablePosition, adEndPosition: $adEndPosition, adBreakEndPosition: $adBreakEndPosition"
                )

                // Forwards the three positions passed in by the session unchanged.
                val bodyStr = StringWriter().use { str ->
                    val w = JsonWriter(str)
                    w.beginObject()
                    w.name("adSkippablePosition")
                    w.value(adSkippablePosition)
                    w.name("adEndPosition")
                    w.value(adEndPosition)
                    w.name("adBreakEndPosition")
                    w.value(adBreakEndPosition)
                    w.name("event")
                    w.value("onAdSkippable")
                    w.endObject()
                    str.toString()
                }

                dataCallback?.onDataReceived(bodyStr)
            }


        }

        @Suppress("UNUSED")
        private val adDataListener: AdManager.AdDataListener = object:AdManager.AdDataListener {
            override fun onAdData(adData: ArrayList<AdBreakData>) {
                Log.d(TAG, "onAdData: adData: $adData")

                val str = StringWriter()
                val w = JsonWriter(str)
                w.beginObject()
                w.name("event").value("onAdData")
                w.name("adList")
                w.beginArray()
                // Each break gives its id, startPosition and duration, plus an ads array in the
                // same per-ad format as onAdBreakBegin.
                adData.forEach { adBreakData ->
                    w.beginObject()
                    w.name("id").value(adBreakData.id)
                    w.name("startPosition").value(adBreakData.startPosition)
                    w.name("duration").value(adBreakData.duration)
                    w.name("ads").beginArray()
                    adBreakData.ads?.forEach { adData ->
                        w.beginObject()
                        w.name("creativeId").value(adData.creativeId)
                        w.name("adId").value(adData.adId)
                        w.name("startPosition").value(adData.startPosition)
                        w.name("skipPosition").value(adData.skipPosition)
                        w.name("duration").value(adData.duration)
                        w.endObject()
                    }
                    w.endArray()
                    w.endObject()
                }
                w.endArray()
                w.endObject()
                w.close()

                // The second argument is the same list the session passed in, next to its JSON
                // form.
                dataCallback?.onDataReceived(str.toString(), adData)
            }
        }
    }
}
