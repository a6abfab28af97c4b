/*
 * A JUnit rule that runs the stub TV API server around a test or a test class. It points the app
 * at the server through the tvapi.url system property and restores the earlier value afterwards.
 * Its companion helpers change the signed-in token, detach the app's process-lifecycle observers,
 * and run the main looper while answers arrive from other threads.
 */
package app.norvator.tv.norvator

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import data.TvApiSession
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.tvapi.TvApiStubServer

/** The TV API stand-in, "tvapi.url" pointed at it until its test (a rule) or test class (a class rule) ends. */
class TvApiStandIn : ExternalResource() {
    lateinit var server: TvApiStubServer
        /**
         * Only the rule assigns the server; tests read it once before() has run.
         */
        private set
    private var configuredUrl: String? = null

    // Started when its test or test class starts, not when the class is loaded: Robolectric loads a test class once
    // for all classes of its sandbox, and another class may load it first.
    override fun before() {
        server = TvApiStubServer.start()
        // setProperty returns the previous value, which after() puts back.
        configuredUrl = System.setProperty("tvapi.url", server.url())
    }

    override fun after() {
        server.stop()
        // If there was a previous value it is put back; if not, the property is removed rather
        // than left pointing at a stopped server.
        configuredUrl?.let { System.setProperty("tvapi.url", it) } ?: System.clearProperty("tvapi.url")
    }

    companion object {
        /** Signs the app in with a session token of the stand-in's sessions.json (null: out). */
        fun signIn(token: String?) {
            // A new session object is built on each call and the token is set on it directly.
            TvApiSession(RuntimeEnvironment.getApplication()).token = token
        }

        /**
         * Signs out and takes this test's application off the process lifecycle, which outlives
         * the test: its observers would otherwise act (reload, change the language) in later tests.
         */
        fun signOut() {
            signIn(null)
            val component = ExApplication.component
            ProcessLifecycleOwner.get().lifecycle.apply {
                // Removing these four observers changes the lifecycle shared by the whole process,
                // not just this test's application.
                listOf(component.appStateObserver(), component.sessionObserver(), component.playbackObserver(), component.syncObserver())
                    .forEach { removeObserver(it) }
            }
        }

        /** Idles the main looper until done (answers from the stand-in arrive on other threads), 10 s at most. */
        fun awaitMain(done: () -> Boolean) {
            // A time limit, not a count: after 10 s the loop just ends and the caller's assertion
            // decides the outcome.
            val until = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < until) {
                // The short sleep gives other threads time to post to the main looper before it is
                // idled.
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
