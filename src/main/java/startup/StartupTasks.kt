/*
 * add and run share one lock, so the tasks run while it is held.
 */
package startup

import android.util.Log

/**
 * One-off jobs queued during set-up that run once the app's start is complete.
 */
object StartupTasks {
    private val tasks = mutableListOf<() -> Unit>()

    @Synchronized
    fun add(task: () -> Unit) {
        tasks += task
    }

    @Synchronized
    fun run() {
        // Copying and then clearing makes each task run once; a task added during this run waits
        // for the next one, and a failing task does not stop the rest.
        val pending = tasks.toList()
        tasks.clear()
        pending.forEach { task ->
            try {
                task()
            } catch (e: Exception) {
                Log.e("StartupTasks", "startup task failed", e)
            }
        }
    }
}
