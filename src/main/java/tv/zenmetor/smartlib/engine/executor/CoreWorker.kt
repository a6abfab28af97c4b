/*
 * Runs background and blocking jobs on behalf of JavaScript by putting a global CoreWorker object
 * with async, sync, interrupt and cancel functions into the QuickJS context. An async call starts
 * an AsyncTask thread. That thread waits out the delay and, for post and get, queues a
 * JobManager.requestInfo lookup on the core executor. It then runs the command and queues delivery
 * of the result to JobManager.result on the same executor. A sync call runs the same steps on the
 * calling thread and calls JobManager directly. Running tasks are kept by id in a SparseArray
 * guarded by synchronized(tasks), and each task removes its own entry when it ends.
 */
package tv.zenmetor.smartlib.engine.executor

import android.util.SparseArray

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.Method

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.system.RequestHandler

import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class CoreWorker(private val engine: CoreEngine) {

    private val jsContext: JSContext = engine.jsContext
    private val executor: CoreExecutor = engine.coreExecutor
    /**
     * The JavaScript JobManager singleton; its requestInfo, result and timeout functions are the
     * only channel between tasks and scripts.
     */
    private val jobManager: JSObject = engine.coreSingleton.getSingleton("JobManager")

    /**
     * Task threads keyed by the id JavaScript passes in. SparseArray is not thread-safe, so every
     * read and write happens inside synchronized(tasks).
     */
    private val tasks: SparseArray<Thread> = SparseArray()

    init {
        // Creates the empty global object that the four native functions are attached to below.
        jsContext.evaluate("CoreWorker = {};", "coreworker.js")

        // Expose the worker entry points to JavaScript as CoreWorker.async/sync/interrupt/cancel
        val coreWorker = jsContext.globalObject.getProperty("CoreWorker") as JSObject
        // The lookups share one try block, so if one reflective lookup fails, it and every
        // function after it stay unset on CoreWorker.
        try {
            // Int::class.java is the primitive int type, which matches how the Kotlin Int
            // parameters of async appear to reflection; a boxed Integer would make getMethod
            // throw.
            coreWorker.setProperty("async", jsContext.createJSFunction(this,
                Method.create(Void::class.java,
                CoreWorker::class.java.getMethod("async",
                    Int::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java)
            )))
            coreWorker.setProperty("sync", jsContext.createJSFunction(this,
                Method.create(Void::class.java,
                CoreWorker::class.java.getMethod("sync",
                    Int::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java)
            )))
            coreWorker.setProperty("interrupt", jsContext.createJSFunction(this,
                Method.create(Void::class.java,
                CoreWorker::class.java.getMethod("interrupt",
                    Int::class.java)
            )))
            coreWorker.setProperty("cancel", jsContext.createJSFunction(this,
                Method.create(Void::class.java,
                CoreWorker::class.java.getMethod("cancel",
                    Int::class.java)
            )))
        } catch (e1: NoSuchMethodException) {
            e1.printStackTrace()
        }
    }

    /**
     * Starts the thread before registering it. Registering first prunes stale entries, and an
     * earlier task with the same id is replaced in the map without being cancelled.
     */
    fun async(id: Int, command: String, delay: Int, timeout: Int) {
        val task = AsyncTask(id, command, delay.toLong(), timeout.toLong())
        task.start()
        synchronized(tasks) {
            cleanFinishedTasks()
            tasks.put(id, task)
        }
    }

    /**
     * Cancels only the running request (workerTask) and leaves the active flag set, so whatever
     * result the request returns can still be delivered.
     */
    fun interrupt(id: Int) {
        synchronized(tasks) {
            val task = tasks[id] as AsyncTask?
            if (task != null) {
                task.interruptTask()
            }
        }
    }

    /**
     * Stops the task for good: it is deactivated, so it delivers no result and no timeout notice,
     * and it is dropped from the map at once.
     */
    fun cancel(id: Int) {
        synchronized(tasks) {
            val task = tasks[id] as AsyncTask?
            if (task != null) {
                task.cancel()
                tasks.remove(id)
            }
        }
    }

    /**
     * SyncTask.start runs the whole job before returning, so this call blocks the JavaScript
     * caller. The entry is put into the map after the task has already finished.
     */
    fun sync(id: Int, command: String, delay: Int, timeout: Int) {
        val task = SyncTask(id, command, delay.toLong(), timeout.toLong())
        task.start()
        synchronized(tasks) {
            cleanFinishedTasks()
            tasks.put(id, task)
        }
    }

    /**
     * Walks backwards so removeAt does not shift entries that are still to be visited. The cast
     * holds because SyncTask extends AsyncTask.
     */
    fun cleanFinishedTasks() {
        // MUST be called inside a synchronized(tasks) block.
        var i = tasks.size() - 1
        while (i >= 0) {
            val task: AsyncTask = tasks[tasks.keyAt(i)] as AsyncTask
            if (task.isFinished) {
                tasks.removeAt(i)
            }
            i--
        }
    }

    companion object {
        // Runs on the core executor: passes the task result to JobManager.result
        fun deliverResult(result: WorkerResult, coreWorker: CoreWorker, task: AsyncTask) {
            // Converts the result with the engine's context, then calls JobManager.result(id,
            // object).
            val asyncResult: JSObject = result.toJSObject(coreWorker.jsContext)
            coreWorker.jobManager.getProperty("result")
                .cast(JSFunction::class.java)
                .invoke(coreWorker.jobManager, arrayOf<JSValue>(coreWorker.jsContext.createJSNumber(
                    task.mId
                ), asyncResult))
            // Drains the promise jobs that the JavaScript call queued, so handlers waiting on this
            // result run now.
            QuickJSUtils.executePendingJobs(coreWorker.jsContext)
        }

        // Runs on the core executor: loads the task info from JobManager.requestInfo
        fun loadInfo(coreWorker: CoreWorker, task: AsyncTask) {
            val requestInfo: JSFunction = coreWorker.jobManager.getProperty("requestInfo")
                .cast(JSFunction::class.java)
            val params = coreWorker.jsContext.createJSNumber(task.mId)
            // The returned object becomes a plain Map; process later reads its url, headers, body
            // and timeout keys.
            val `object` = requestInfo.invoke(coreWorker.jobManager, arrayOf<JSValue>(params)).cast(JSObject::class.java)
            QuickJSUtils.executePendingJobs(coreWorker.jsContext)
            val map = QuickJSUtils.toMap(coreWorker.jsContext, `object`)
            task.info = map
        }

        // Runs on the core executor: notifies JobManager.timeout
        fun notifyTimeout(coreWorker: CoreWorker, task: AsyncTask) {
            val timeout: JSFunction = coreWorker.jobManager.getProperty("timeout")
                .cast(JSFunction::class.java)
            val params = coreWorker.jsContext.createJSNumber(task.mId)
            timeout.invoke(coreWorker.jobManager, arrayOf<JSValue>(params))
            QuickJSUtils.executePendingJobs(coreWorker.jsContext)
        }
    }

    /**
     * One job per instance, run on its own thread. A delay or timeout of zero or less skips the
     * sleep; a negative timeout means no TimeoutThread is started.
     */
    open inner class AsyncTask(var mId: Int, var command: String, var delay: Long, var timeout: Long) : Thread() {

        /**
         * Cleared by cancel, by the timeout and by TimeoutThread.cancel at the end of execute.
         * Every later step checks it before doing more work.
         */
        var active: AtomicBoolean = AtomicBoolean(true)
        var workerTask: WorkerTask? = null
        /**
         * Creation time; isFinished uses it to give up on tasks that outlive their delay plus
         * timeout.
         */
        var date: Long = System.currentTimeMillis()
        var info: Map<String, Any> = LinkedHashMap()
        var workerResult: WorkerResult? = null

        var timeoutThread: TimeoutThread? = null

        fun interruptTask() {
            if (workerTask != null) {
                workerTask!!.cancel()
            }
        }

        fun cancel() {
            active.set(false)
            // Interrupting the thread breaks it out of sleep(delay); the InterruptedException is
            // caught silently in execute.
            interrupt()
            if (timeoutThread != null) {
                timeoutThread!!.cancel()
                timeoutThread!!.interrupt()
            }
        }

        open fun execute() {
            if (timeout >= 0) {
                timeoutThread = TimeoutThread()
                timeoutThread!!.start()
            }
            try {
                // Only the task's own thread sleeps here. The call to sleep resolves to
                // Thread.sleep.
                if (delay > 0) {
                    sleep(delay)
                }

                // Load the request info on the core executor if the command needs it
                if (active.get() && requestInfoNeeded(command)) {
                    // The lookup is queued on the executor and this thread does not wait for it;
                    // process below reads whatever info holds at that moment.
                    executor.execute(Runnable { loadInfo(this@CoreWorker, this) })
                }

                // PROCESS COMMAND
                if (active.get()) {
                    try {
                        workerResult = process(command, info, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed command is answered as an unknown one is, with code -1.
                        workerResult = RequestHandler.RequestResult(null, null, -1, "", "")
                    }
                }

                // A timeout or cancel during process clears active, so a late result is dropped
                // instead of delivered after JobManager was told of the timeout.
                if (active.get() && workerResult != null) {
                    executor.execute(Runnable { deliverResult(workerResult!!, this@CoreWorker, this) })
                }
            } catch (e: InterruptedException) {
                // NOTHING TO DO
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Self-removal, so the id is free for reuse once the job ends.
            synchronized(tasks) {
                val task = tasks[mId] as AsyncTask?
                if (task != null) tasks.remove(mId)
            }

            if (timeoutThread != null) {
                // This also clears active, which makes isFinished true even if the thread is still
                // alive for a moment.
                timeoutThread!!.cancel()
            }
        }

        override fun run() {
            this.execute()
        }

        /**
         * True when the task is inactive, its thread is dead, or it is too old. Example: delay 100
         * and timeout 5000 give up to 65100 ms after creation. A SyncTask never starts a thread,
         * so isAlive is false and it always counts as finished.
         */
        val isFinished: Boolean
            get() = (!active.get() || (!isAlive || System.currentTimeMillis() - date > delay + timeout + 60000))

        fun requestInfoNeeded(command: String?): Boolean {
            return "post" == command || "get" == command
        }

        @Throws(KeyManagementException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
        fun process(command: String?, info: Map<String, Any>, async: Boolean): WorkerResult {
            // A missing key or a wrongly typed value makes the cast throw. The caller catches that
            // and answers with code -1, and so does any command not handled below.
            if (command == "post") {
                val url = info["url"] as String
                val headers = info["headers"] as Map<String, String>
                val body = info["body"] as String
                val timeout = info["timeout"] as Long

                val postRequest = engine.requestHandler.createPostRequest(url, headers, body, timeout.toInt())
                // Stored so that interruptTask can cancel the request while execute() blocks.
                workerTask = postRequest
                return postRequest.execute()
            } else if (command == "get") {
                val url = info["url"] as String
                val headers = info["headers"] as Map<String, String>
                val timeout = info["timeout"] as Long

                val getRequest = engine.requestHandler.createGetRequest(url, headers, timeout.toInt())
                workerTask = getRequest
                return getRequest.execute()
            } else if (command == "waitNonce") {
                // Passes the async flag through, so a sync call asks for the session in blocking
                // mode.
                val session = engine.internalAdManager.generateAdPalSession(async)
                return object : WorkerResult {
                    override fun toJSObject(context: JSContext): JSObject {
                        val object1 = jsContext.createJSObject()

                        try {
                            object1.setProperty(
                                "adPalSession",
                                if (session != null) session.createJSObject(jsContext) else jsContext.createJSUndefined()
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return object1
                    }
                }
            }
            return RequestHandler.RequestResult(null, null, -1, "", "")
        }

        /**
         * Watchdog that sleeps for the task's timeout. If it wakes still running, it deactivates
         * the task and queues JobManager.timeout for that id.
         */
        inner class TimeoutThread : Thread() {
            var running: Boolean = true

            fun cancel() {
                active.set(false)
                // Makes the watchdog silent if it wakes later. Because cancel also clears active,
                // any pending work of the task stops too.
                running = false
            }

            override fun run() {
                try {
                    sleep(timeout)
                    if (running) {
                        cancel()
                        executor.execute(Runnable { notifyTimeout(this@CoreWorker, this@AsyncTask) })
                    }
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    /**
     * Runs a job inline on the thread that calls start. It always loads request info, whatever the
     * command, and it calls JobManager on the current thread instead of the core executor.
     */
    inner class SyncTask(id: Int, command: String, delay: Long, timeout: Long) : AsyncTask(id, command, delay, timeout) {
        /**
         * Never reached through start, because start is overridden to skip creating a thread.
         */
        override fun run() {
            // NOTHING TO DO (IGNORE COMMON THREAD)
        }

        /**
         * Replaces Thread.start, so no new thread is created and execute runs before start
         * returns.
         */
        override fun start() {
            execute()
        }

        override fun execute() {
            if (timeout >= 0) {
                timeoutThread = TimeoutThread()
                timeoutThread?.start()
            }
            try {
                if (delay > 0) {
                    // Blocks the JavaScript caller for the whole delay.
                    sleep(delay)
                }

                // Load the request info from the JobManager on the calling thread
                if (active.get()) {
                    val requestInfo: JSFunction = jobManager.getProperty("requestInfo") as JSFunction
                    val params = jsContext.createJSNumber(mId)
                    val `object` = requestInfo.invoke(jobManager, arrayOf<JSValue>(params)) as JSObject
                    QuickJSUtils.executePendingJobs(jsContext)
                    val map = QuickJSUtils.toMap(jsContext, `object`)
                    info = map
                }

                // PROCESS COMMAND
                if (active.get()) {
                    try {
                        workerResult = process(command, info, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed command is answered as an unknown one is, with code -1.
                        workerResult = RequestHandler.RequestResult(null, null, -1, "", "")
                    }
                }

                if (active.get() && workerResult != null) {
                    val asyncResult: JSObject = workerResult!!.toJSObject(jsContext)
                    jobManager.getProperty("result").cast(JSFunction::class.java)
                        .invoke(jobManager, arrayOf<JSValue>(jsContext.createJSNumber(mId), asyncResult))
                    QuickJSUtils.executePendingJobs(jsContext)
                }
            } catch (e: InterruptedException) {
                // NOTHING TO DO
            } catch (e: Exception) {
                e.printStackTrace()
            }

            synchronized(tasks) {
                val task = tasks[mId] as AsyncTask?
                if (task != null) tasks.remove(mId)
            }

            if (timeoutThread != null) {
                timeoutThread!!.cancel()
            }
        }
    }
    /**
     * A task's outcome, turned into a JavaScript object when it is handed to JobManager.result.
     */
    interface WorkerResult {
        fun toJSObject(context: JSContext): JSObject
    }
    /**
     * A running request that interruptTask can abort.
     */
    interface WorkerTask {
        fun cancel()
    }
}
